/*
 * Two-state toolbar item that flips a local flag on each click, swaps the clicked image between
 * checked and unchecked drawables, and posts message 704 carrying the new state.
 */
package com.galsario.remote.session.toolbar;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import resources.AppResourceIds;

public class ToggleItem extends ToolbarItem {
    private boolean checked = false;

    public ToggleItem(View view, Handler h, ButtonCallback callback) {
        super(view, h, callback);
    }

    @Override
    public Object getData() {
        return null;
    }

    /**
     * Changes only the flag and leaves the image alone, so the drawable first matches the new
     * value after the next click.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public void onClick(View view) {
        checked = !checked;
        ImageView imageView = (ImageView) view;
        imageView.setImageResource(checked ? AppResourceIds.Drawable.toggle_checked : AppResourceIds.Drawable.toggle_unchecked);
        if(this.handler != null)
            this.handler.obtainMessage(704, checked).sendToTarget();
    }
}
