/*
 * A tool whose button toggles a WbHighlighterMenu that is built in the constructor. When that menu
 * is dismissed with a paint state, the state's packet is sent to the controller as command 1 with
 * argument 1.
 */
package com.galsario.remote.whiteboard.tools;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardConstants;
import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.whiteboard.menu.WbBaseMenu;
import com.galsario.remote.whiteboard.menu.WbHighlighterMenu;
import com.galsario.remote.whiteboard.paintstate.BasePaintState;

public class ShapesTool extends BaseTool {
    public ShapesTool(WhiteboardController wb,View v) {
        super(wb,v);
        hasMenu=true;
        // Building the menu here means isMenuOpen sees it from the first click.
        menu=createMenu();
    }

    @Override
    protected WbBaseMenu createMenu() {
        return new WbHighlighterMenu(whiteboard);
    }

    @Override
    public void applyPaintState(BasePaintState state) {
        // A null state sends nothing.
        if(state==null) {
            return;
        }
        // update paint state
        WhiteboardConstants.PenStyleCmd cmd=state.toPacket();
        whiteboard.sendCommand(1,cmd,1);
    }

    @Override
    public void onClick(View btn) {
        super.onClick(btn);
        // A second click while the menu is showing hides it.
        if(isMenuOpen()) {
            isMenuShowing();
        } else {
            showMenu(btn);
        }
    }
}
