/*
 * A base for whiteboard toolbar tools. A click registers the tool as the controller's active tool.
 * A tool may own a popup menu, which a subclass creates either in its constructor or lazily
 * through showMenu. When the menu is dismissed, its paint state goes first to the controller and
 * then to the tool's own applyPaintState.
 */
package com.galsario.remote.whiteboard.tools;

import android.view.View;
import android.widget.PopupWindow;

import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.whiteboard.menu.WbBaseMenu;
import com.galsario.remote.whiteboard.paintstate.BasePaintState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseTool implements View.OnClickListener {
    private static final Logger LOG=LoggerFactory.getLogger("ST-WB");

    protected WhiteboardController whiteboard;
    protected View view;
    /**
     * Stays null until a subclass constructor or showMenu fills it through createMenu.
     */
    protected WbBaseMenu menu=null;
    /**
     * Read only by isMenuEnabled. Tools that build their menu lazily leave it false.
     */
    protected boolean hasMenu=false;
    /**
     * While this is null, the version-gated tools in this package report themselves as available.
     */
    protected ServerInfoBean serverInfo=null;

    protected WbBaseMenu createMenu() {
        return null;
    }

    public BaseTool(WhiteboardController wb, View v) {
        whiteboard=wb;
        view=v;
    }

    public WbBaseMenu getMenu() {
        return menu;
    }

    public View getView() {
        return view;
    }

    /**
     * Despite its name, this hides the menu if it is showing and returns the result of
     * hideIfShowing. It returns false when there is no menu.
     */
    public boolean isMenuShowing() {
        boolean result=false;
        if(menu!=null) {
            result=menu.hideIfShowing();
        }
        return result;
    }

    public boolean isAvailable() {
        return true;
    }

    public boolean isMenuOpen() {
        boolean result=false;
        if(menu!=null) {
            result=menu.isShowing();
        }
        return result;
    }

    public boolean isMenuEnabled() {
        return hasMenu;
    }

    /**
     * Registered only by showMenu after the menu exists, so menu is non-null here. The controller
     * gets the state before the tool sends its own command.
     */
    protected void onMenuDismiss() {
        LOG.info("AbstractTool::OnMenuDismiss");
        BasePaintState state=menu.getPaintState();
        if(state!=null) {
            whiteboard.applyPaintState(state);
            applyPaintState(state);
        }
    }

    public void applyPaintState(BasePaintState state) {}

    protected void setActive(boolean active) {}

    public void setServerInfo(ServerInfoBean server_info) {
        serverInfo=server_info;
    }

    /**
     * Creates the menu on first use. Nothing is shown if the button is null or createMenu returns
     * null. The dismiss listener is set again each time the menu is shown.
     */
    protected void showMenu(View button) {
        if(menu==null) {
            menu=createMenu();
        }
        if(button!=null&&menu!=null) {
            menu.setDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    onMenuDismiss();
                }
            });
            // loc holds the x and y position, taken from the controller, at which the menu is
            // shown.
            int[] loc=whiteboard.getToolLocation(button);
            menu.showAt(loc[0],loc[1]);
        }
    }

    @Override
    public void onClick(View btn) {
        if(whiteboard!=null) {
            whiteboard.setActiveTool(this,btn);
        }
    }

    /**
     * String keys for the tool kinds.
     */
    public static class ToolType {
        public static final String PEN="pen";
        public static final String HIGHLIGHTER="highlighter";
        public static final String SHAPES="shapes";
        public static final String TEXT="text";
        public static final String ERASER="eraser";
        public static final String LASER="laser";
    }
}
