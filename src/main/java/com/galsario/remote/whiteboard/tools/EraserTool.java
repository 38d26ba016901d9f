/*
 * A tool whose button opens a WbUndoRedoMenu, created on the first click, and closes it again if
 * it is showing.
 */
package com.galsario.remote.whiteboard.tools;

import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.whiteboard.menu.WbBaseMenu;
import com.galsario.remote.whiteboard.menu.WbUndoRedoMenu;

public class EraserTool extends BaseTool {
    public EraserTool(WhiteboardController wb,View v) {
        // hasMenu stays false here, so isMenuEnabled reports false even though a menu is shown.
        super(wb,v);
    }

    @Override
    protected WbBaseMenu createMenu() {
        // applyPaintState is not overridden, so a state from this menu reaches only the controller
        // on dismiss.
        return new WbUndoRedoMenu(whiteboard);
    }

    @Override
    public void onClick(View btn) {
        super.onClick(btn);
        if(isMenuOpen()) {
            isMenuShowing();
        } else {
            showMenu(btn);
        }
    }
}
