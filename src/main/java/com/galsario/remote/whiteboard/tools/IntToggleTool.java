/*
 * On click, marks itself as the active tool, sends command 17 with mode 2 and no payload, then
 * asks the controller to show the keyboard.
 */
package com.galsario.remote.whiteboard.tools;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardController;

public class IntToggleTool extends BaseTool {
    public IntToggleTool(WhiteboardController wb,View v) {
        super(wb,v);
    }

    @Override
    protected void setActive(boolean active) {
        int mode=active?1:2;
        whiteboard.sendCommand(17,null,mode);
        whiteboard.sendKeyboardShow();
    }

    @Override
    public void onClick(View btn) {
        super.onClick(btn);
        // false maps to mode 2 in setActive.
        setActive(false);
    }
}
