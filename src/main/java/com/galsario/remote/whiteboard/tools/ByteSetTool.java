/*
 * On click, marks itself as the active tool and then sends a toolbar-state command with state byte
 * 1. It leaves the sub mode unset and passes 2 as the command argument.
 */
package com.galsario.remote.whiteboard.tools;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardConstants;
import com.galsario.remote.whiteboard.WhiteboardController;

public class ByteSetTool extends BaseTool {
    public ByteSetTool(WhiteboardController wb,View v) {
        super(wb,v);
    }

    @Override
    protected void setActive(boolean active) {
        WhiteboardConstants.ToolbarStateCmd toolbar_state=new WhiteboardConstants.ToolbarStateCmd();
        // true gives state 1 and false gives state 0.
        toolbar_state.state=(byte)(active?0x01:0x00);
        whiteboard.sendCommand(0,toolbar_state,2);
    }

    @Override
    public void onClick(View btn) {
        super.onClick(btn);
        setActive(true);
    }
}
