/*
 * A tool that needs a minimum server version. When available, a click makes it the active tool,
 * sets the controller's tool icon, clears the controller's paint state with null and sends an
 * empty pen-style command as command 1 with argument 9. When not available, it only posts message
 * 607 to the controller's handler.
 */
package com.galsario.remote.whiteboard.tools;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardConstants;
import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.whiteboard.paintstate.BasePaintState;

import app.resources4.Res;

public class VersionGatedTool extends BaseTool {
    public VersionGatedTool(WhiteboardController wb,View v) {
        super(wb,v);
        // No createMenu override exists, so menu stays null and showMenu would show nothing.
        hasMenu=true;
    }

    @Override
    public boolean isAvailable() {
        // requires a minimum server version
        if(serverInfo!=null) {
            // A version equal to the threshold counts as available. A null serverInfo is treated
            // as available.
            if(serverInfo.version>=562967133290496L) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public void applyPaintState(BasePaintState state) {
        // The state argument is ignored, and a fresh, default command is sent each time.
        WhiteboardConstants.PenStyleCmd cmd=new WhiteboardConstants.PenStyleCmd();
        whiteboard.sendCommand(1,cmd,9);
    }

    @Override
    public void onClick(View btn) {
        if(isAvailable()) {
            super.onClick(btn);
            whiteboard.setToolIcon(Res.Drawable2.tool_icon);
            // The controller gets null before this tool sends its command.
            whiteboard.applyPaintState(null);
            applyPaintState(null);
        } else {
            whiteboard.getHandler().sendEmptyMessage(607);
        }
    }
}
