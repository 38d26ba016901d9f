/*
 * On click, marks itself as the active tool, sends command 18 with no payload and argument 2, then
 * asks the controller to show the keyboard.
 */
package com.galsario.remote.whiteboard.tools;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardController;

public class ClearTool extends BaseTool {
    public ClearTool(WhiteboardController wb,View v) {
        super(wb,v);
    }

    @Override
    protected void setActive(boolean active) {
        whiteboard.sendCommand(18,null,2);
        whiteboard.sendKeyboardShow();
    }

    @Override
    public void onClick(View btn) {
        super.onClick(btn);
        setActive(true);
    }
}
