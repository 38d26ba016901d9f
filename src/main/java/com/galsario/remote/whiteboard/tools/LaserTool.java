/*
 * A laser pointer tool that is offered only when the connected server is new enough for its type.
 * When available, a click makes it the active tool and sends command 21 to switch the pointer on
 * or off according to the button's activated state. When not available, a localized message is
 * posted to the controller's handler instead.
 */
package com.galsario.remote.whiteboard.tools;

import android.content.res.Resources;
import android.os.Message;
import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardConstants;
import com.galsario.remote.whiteboard.WhiteboardController;

import app.resources4.Res;

public class LaserTool extends BaseTool {
    public LaserTool(WhiteboardController wb,View v) {
        super(wb,v);
    }

    @Override
    public boolean isAvailable() {
        // the minimum server version depends on the server type
        if(serverInfo!=null) {
            // Only types 3 and 5 have thresholds. Any other type, or a null serverInfo, falls
            // through to true.
            if(serverInfo.type==3) {
                // Each type is compared against its own minimum version, and an equal value counts
                // as available.
                if(serverInfo.version>=562975723552768L) {
                    return true;
                } else {
                    return false;
                }
            } else if(serverInfo.type==5) {
                if(serverInfo.version>=562967133814784L) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void setActive(boolean active) {
        WhiteboardConstants.ToolCmd cmd=new WhiteboardConstants.ToolCmd();
        // The empty ToolCmd is sent with 1 for on and 0 for off.
        whiteboard.sendCommand(21,cmd,active?1:0);
    }

    @Override
    public void onClick(View btn) {
        if(isAvailable()) {
            super.onClick(btn);
            // Sends the opposite of the button's activated state, so btn must be non-null.
            setActive(!btn.isActivated());
        } else {
            Resources resources=whiteboard.getResources();
            String message=resources.getString(Res.Style.laser_unsupported);
            // Message 609 carries the localized string as its obj.
            Message msg=whiteboard.getHandler().obtainMessage(609,message);
            whiteboard.getHandler().sendMessage(msg);
        }
    }
}
