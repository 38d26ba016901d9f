/*
 * Base for the whiteboard tool menus, each shown in a PopupWindow. showAt builds the content
 * lazily: initPreview inflates a container with a preview on first use, a PopupWindow is made once
 * around that container, onBeforeShow lets the subclass refresh its views, and the popup appears
 * at x, y from the top-left of the whiteboard root view. hideIfShowing closes it and then calls
 * persistSettings. Subclasses override these hooks along with initState and onSelectionChanged.
 */
package com.galsario.remote.whiteboard.menu;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galsario.remote.whiteboard.WBMenuPreview;
import com.galsario.remote.whiteboard.WhiteboardController;
import com.galsario.remote.whiteboard.paintstate.BasePaintState;

import res.R;

public abstract class WbBaseMenu {
    protected PopupWindow.OnDismissListener dismissListener;
    protected PopupWindow popupWindow;

    protected ViewGroup container;
    protected ImageView iconView;
    protected WBMenuPreview preview;
    protected BasePaintState paintState;
    protected View menuView;

    protected WhiteboardController whiteboard;

    public WbBaseMenu(WhiteboardController whiteboard) {
        this.whiteboard = whiteboard;
    }

    public BasePaintState getPaintState() {
        return paintState;
    }

    /**
     * 0 means no icon; subclasses return a drawable resource id.
     */
    public int getIconResId() {
        return 0;
    }

    /**
     * Returns true when it closed the popup and false when nothing was open; settings are saved
     * right after the dismiss.
     */
    public boolean hideIfShowing() {
        if (isShowing()) {
            popupWindow.dismiss();
            persistSettings();
            return true;
        }
        return false;
    }

    public void initPreview() {
        container = (ViewGroup) whiteboard.inflateView(R.layout.whiteboard_menu_with_preview);
        preview = (WBMenuPreview) container.findViewById(R.id.menu_preview);
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    protected void persistSettings() {
    }

    protected void onBeforeShow() {
    }

    public void initState() {
    }

    public void setDismissListener(PopupWindow.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        // Also applied to a popup that already exists; a popup made later gets it in showAt.
        if (popupWindow != null) {
            popupWindow.setOnDismissListener(dismissListener);
        }
    }

    public void showAt(int x, int y) {
        // First show only; a subclass initPreview may build a different container but must leave
        // container non-null for the popup below.
        if (container == null) {
            initPreview();
        }

        // The popup keeps the first container it is built with, so the content is created once per
        // menu.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(container,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Runs on every show, before display, so the views reflect the current state.
        onBeforeShow();

        popupWindow.setOnDismissListener(dismissListener);
        popupWindow.showAtLocation(whiteboard.getRootView(), Gravity.TOP | Gravity.LEFT, x, y);
    }

    public void onSelectionChanged(int id) {
    }
}
