/*
 * On click, only asks the controller to restore its canvas view. It does not become the active
 * tool.
 */
package com.galsario.remote.whiteboard.tools;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardController;

public class UndoTool extends BaseTool {
    public UndoTool(WhiteboardController wb,View v) {
        super(wb,v);
    }

    @Override
    public void onClick(View btn) {
        whiteboard.restoreCanvasView();
    }
}
