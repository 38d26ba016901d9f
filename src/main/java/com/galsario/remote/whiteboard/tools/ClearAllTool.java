/*
 * On click, marks itself as the active tool, flashes the canvas background, sends command 18 with
 * no payload and argument 1, and then asks the controller to show the keyboard, in that order.
 */
package com.galsario.remote.whiteboard.tools;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardController;

public class ClearAllTool extends BaseTool {
    public ClearAllTool(WhiteboardController wb,View v) {
        super(wb,v);
    }

    @Override
    protected void setActive(boolean active) {
        whiteboard.flashCanvasBackground();
        // The payload is null, so the command is carried by its id and argument alone.
        whiteboard.sendCommand(18,null
                ,1);
        whiteboard.sendKeyboardShow();
    }

    @Override
    public void onClick(View btn) {
        super.onClick(btn);
        setActive(true);
    }
}
