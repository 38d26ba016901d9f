/*
 * On click, marks itself as the active tool and sends a toolbar-state command in which both the
 * state and the sub mode follow the active flag. Command argument 1 is used.
 */
package com.galsario.remote.whiteboard.tools;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardConstants;
import com.galsario.remote.whiteboard.WhiteboardController;

public class ByteToggleTool extends BaseTool {
    public ByteToggleTool(WhiteboardController wb,View v) {
        super(wb,v);
    }

    @Override
    protected void setActive(boolean active) {
        WhiteboardConstants.ToolbarStateCmd toolbar_state=new WhiteboardConstants.ToolbarStateCmd();
        toolbar_state.state=(byte)(active?0x01:0x00);
        // With active true both bytes are 1, and with false both are 0. onClick always passes
        // true.
        toolbar_state.subMode=(byte)(active?0x01:0x00);
        whiteboard.sendCommand(0,toolbar_state,1);
    }

    @Override
    public void onClick(View btn) {
        super.onClick(btn);
        setActive(true);
    }
}
