/*
 * Base for toolbar buttons. It keeps the button view, the handler that receives commands, and a
 * ButtonCallback that hears clicks, shows and dismissals. onClick, show and dismiss each forward
 * to that callback only when it is non-null.
 */
package com.galsario.remote.session.toolbar;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ToolbarItem implements View.OnClickListener {
    protected final Logger log = LoggerFactory.getLogger("ST-View");
    protected final Handler handler;
    protected final View view;
    protected final ButtonCallback listener;

    public ToolbarItem(
            View view,
            Handler handler,
            ButtonCallback listener
    ) {
        this.handler = handler;
        this.listener = listener;
        this.view = view;
    }

    /**
     * Requires a non-null view.
     */
    public final Context getContext() {
        return view.getContext();
    }

    public final View getView() {
        return view;
    }

    @Deprecated
    public void restoreState(Bundle savedState) {
    }

    public void onUpdate(Object param) {
    }

    /**
     * Posts the change, so it runs on the handler's thread after any pending messages; handler
     * must be non-null.
     */
    public final void setVisibilityDeferred(int visibility) {
        handler.post(() -> {
            if (view != null) {
                view.setVisibility(visibility);
            }
        });
    }

    @Deprecated
    public void saveState(Bundle outState) {
    }

    public abstract Object getData();

    /**
     * view must be an ImageView, or the cast throws ClassCastException.
     */
    public final void setIconResource(@DrawableRes int resId) {
        if (view != null) {
            ((ImageView) view).setImageResource(resId);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(this, v);
        }
    }

    protected void dismiss() {
        if (listener != null) {
            listener.onDismiss(this);
        }
    }

    protected void show() {
        if (listener != null) {
            listener.onShow(this);
        }
    }

    /**
     * Supplied by the owner; each method receives the item that raised the event.
     */
    public interface ButtonCallback {
        void onItemClick(ToolbarItem item, View view);

        void onDismiss(ToolbarItem item);

        void onShow(ToolbarItem item);
    }
}
