/*
 * On click, marks itself as the active tool and asks the controller to toggle the undo panel. Its
 * setActive sends a toolbar-state command with sub mode 0 and argument 1, but the click does not
 * call it.
 */
package com.galsario.remote.whiteboard.tools;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardConstants;
import com.galsario.remote.whiteboard.WhiteboardController;

public class ByteToggleZeroTool extends BaseTool {
    public ByteToggleZeroTool(WhiteboardController wb,View v) {
        super(wb,v);
    }

    @Override
    protected void setActive(boolean active) {
        WhiteboardConstants.ToolbarStateCmd state=new WhiteboardConstants.ToolbarStateCmd();
        state.state=(byte)(active?0x01:0x00);
        state.subMode=0x00;
        whiteboard.sendCommand(0,state,1);
    }

    @Override
    public void onClick(View btn) {
        super.onClick(btn);
        // Only the panel toggle runs here, so no toolbar-state command is sent on click.
        whiteboard.toggleUndoPanel();
    }
}
