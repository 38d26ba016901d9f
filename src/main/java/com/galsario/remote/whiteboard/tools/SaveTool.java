/*
 * On click, marks itself as the active tool and then asks the controller to toggle its menu.
 */
package com.galsario.remote.whiteboard.tools;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardController;

public class SaveTool extends BaseTool {
    public SaveTool(WhiteboardController wb,View v) {
        super(wb,v);
    }

    @Override
    public void onClick(View btn) {
        super.onClick(btn);
        whiteboard.toggleMenu();
    }
}
