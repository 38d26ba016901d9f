/*
 * On click, marks itself as the active tool and then sends a toolbar-state command with state byte
 * 0 and the sub mode fixed at 1, passing 2 as the argument.
 */
package com.galsario.remote.whiteboard.tools;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardConstants;
import com.galsario.remote.whiteboard.WhiteboardController;

public class ByteToggleOneTool extends BaseTool {
    public ByteToggleOneTool(WhiteboardController wb,View v) {
        super(wb,v);
    }

    @Override
    protected void setActive(boolean active) {
        WhiteboardConstants.ToolbarStateCmd toolbar_state=new WhiteboardConstants.ToolbarStateCmd();
        toolbar_state.state=(byte)(active?0x01:0x00);
        toolbar_state.subMode=0x01;
        whiteboard.sendCommand(0,toolbar_state,2);
    }

    @Override
    public void onClick(View btn) {
        super.onClick(btn);
        // Passing false makes the state byte 0 even though the base click has just made this tool
        // active.
        setActive(false);
    }
}
