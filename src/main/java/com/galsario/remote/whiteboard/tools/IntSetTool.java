/*
 * On click, marks itself as the active tool, sends command 17 with mode 1 and no payload, then
 * asks the controller to show the keyboard.
 */
package com.galsario.remote.whiteboard.tools;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardController;

public class IntSetTool extends BaseTool {
    public IntSetTool(WhiteboardController wb,View v) {
        super(wb,v);
    }

    @Override
    protected void setActive(boolean active) {
        // true gives 1 and false gives 2.
        int mode=active?1:2;
        whiteboard.sendCommand(17,null,mode);
        whiteboard.sendKeyboardShow();
    }

    @Override
    public void onClick(View btn) {
        super.onClick(btn);
        setActive(true);
    }
}
