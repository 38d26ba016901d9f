/*
 * A tool whose button opens a WbGestureMenu built with an Android Handler. A click also asks the
 * controller to show the keyboard.
 */
package com.galsario.remote.whiteboard.tools;

import android.os.Handler;
import android.view.View;

import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.whiteboard.menu.WbBaseMenu;
import com.galsario.remote.whiteboard.menu.WbGestureMenu;

public class HandlerMenuTool extends BaseTool {
    /**
     * Captured by the menu when it is created, not read on each click.
     */
    private Handler handler;

    public HandlerMenuTool(WhiteboardController wb,View v) {
        super(wb,v);
    }

    @Override
    protected WbBaseMenu createMenu() {
        // This runs on the first showMenu, so setHandler must be called before the first click. A
        // later setHandler does not reach a menu that already exists.
        return new WbGestureMenu(whiteboard,handler);
    }

    public void setHandler(Handler handler) {
        this.handler=handler;
    }

    @Override
    public void onClick(View btn) {
        super.onClick(btn);
        whiteboard.sendKeyboardShow();
        if(isMenuOpen()) {
            isMenuShowing();
        } else {
            showMenu(btn);
        }
    }
}
