/*
 * A tool whose button toggles a WbEraserMenu that is built in the constructor. When that menu is
 * dismissed with a paint state, the state's packet is sent to the controller as command 1 with
 * argument 2.
 */
package com.galsario.remote.whiteboard.tools;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardConstants;
import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.whiteboard.menu.WbBaseMenu;
import com.galsario.remote.whiteboard.menu.WbEraserMenu;
import com.galsario.remote.whiteboard.paintstate.BasePaintState;

public class PenTool extends BaseTool {
    public PenTool(WhiteboardController wb,View v) {
        super(wb,v);
        hasMenu=true;
        menu=createMenu();
    }

    @Override
    protected WbBaseMenu createMenu() {
        return new WbEraserMenu(whiteboard);
    }

    /**
     * toPacket is called on the state directly, so this expects a non-null state. The dismiss path
     * in BaseTool passes only non-null states.
     */
    @Override
    public void applyPaintState(BasePaintState state) {
        // update paint state
        WhiteboardConstants.PenStyleCmd cmd=state.toPacket();
        whiteboard.sendCommand(1,cmd,2);
    }

    @Override
    public void onClick(View btn) {
        super.onClick(btn);
        // A click while the menu is showing hides it, and otherwise shows it at the button.
        if(isMenuOpen()) {
            isMenuShowing();
        } else {
            showMenu(btn);
        }
    }
}
