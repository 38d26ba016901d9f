/*
 * A shape tool that opens a ShapeMenu from its toolbar button and, when that menu is dismissed
 * with a paint state, turns the chosen shape kind into a pen-style command. applyPaintState maps
 * the shape kind to a command type and sub type, then sends the result to the controller as
 * command 1. Clicking the button again while the menu is showing hides it.
 */
package com.galsario.remote.whiteboard.tools;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardConstants;
import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.whiteboard.menu.ShapeMenu;
import com.galsario.remote.whiteboard.menu.WbBaseMenu;
import com.galsario.remote.whiteboard.paintstate.BasePaintState;
import com.galsario.remote.whiteboard.paintstate.IconPaintState;

public class ArrowTool extends BaseTool {
    public ArrowTool(WhiteboardController wb,View v) {
        super(wb,v);
        hasMenu=true;
        // The menu is built here rather than on the first click, so isMenuOpen can report on it
        // from the start.
        menu=createMenu();
    }

    @Override
    protected WbBaseMenu createMenu() {
        return new ShapeMenu(whiteboard);
    }

    @Override
    public void applyPaintState(BasePaintState state) {
        if(state==null) {
            return;
        }
        // The state must be an IconPaintState, or this cast throws ClassCastException.
        IconPaintState arrow_state=(IconPaintState)state;
        // update paint state
        WhiteboardConstants.PenStyleCmd cmd=state.toPacket();
        // The dash flag sets spacing to 1 or 0. The ICON case below resets it to 0.
        cmd.spacing=(short)(state.isDashed()?1:0);
        // If no case matches, the command goes out with type 0 and the sub type from toPacket.
        int type=0;
        switch(arrow_state.getType()) {
            case LINE:
                type=7;
                cmd.subType=1;
                break;
            case ARROW:
                type=7;
                cmd.subType=2;
                break;
            case RECT:
                type=3;
                break;
            case OVAL:
                type=4;
                break;
            case ICON:
                type=6;
                // ICON carries the size of its type as the sub type. For example, a size of 3
                // gives subType 3 and type 6.
                cmd.subType=(short)arrow_state.getType().getSize();
                cmd.spacing=0;
                break;
        }
        whiteboard.sendCommand(1,cmd,type);
    }

    @Override
    public void onClick(View btn) {
        super.onClick(btn);
        // isMenuShowing hides a showing menu, so this makes the button a toggle.
        if(isMenuOpen()) {
            isMenuShowing();
        } else {
            showMenu(btn);
        }
    }
}
