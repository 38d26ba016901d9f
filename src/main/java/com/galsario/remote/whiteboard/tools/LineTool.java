/*
 * A tool whose button opens a TextMenu and also asks the controller to show the keyboard. When the
 * menu is dismissed with a paint state, the state's packet is sent to the controller as command 1
 * with argument 5.
 */
package com.galsario.remote.whiteboard.tools;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardConstants;
import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.whiteboard.menu.TextMenu;
import com.galsario.remote.whiteboard.menu.WbBaseMenu;
import com.galsario.remote.whiteboard.paintstate.BasePaintState;

public class LineTool extends BaseTool {
    public LineTool(WhiteboardController wb,View v) {
        super(wb,v);
        hasMenu=true;
        // The menu is built up front, so isMenuOpen works before the first click.
        menu=createMenu();
    }

    @Override
    protected WbBaseMenu createMenu() {
        return new TextMenu(whiteboard);
    }

    @Override
    public void applyPaintState(BasePaintState state) {
        // A null state sends nothing.
        if(state==null) {
            return;
        }
        // update paint state
        WhiteboardConstants.PenStyleCmd cmd=state.toPacket();
        whiteboard.sendCommand(1,cmd,5);
    }

    @Override
    public void onClick(View btn) {
        super.onClick(btn);
        // The keyboard request comes before the menu is toggled.
        whiteboard.sendKeyboardShow();
        if(isMenuOpen()) {
            isMenuShowing();
        } else {
            showMenu(btn);
        }
    }
}
