/*
 * Right mouse key widget, built from its own layout and binding, with the key image exposed as
 * icon.
 */
package com.galsario.remote.session.widgetview.mouse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import resources.AppResourceIds;
import app.ui.binding2.IconRowBinding2;

public class RightMouseKeyView extends MouseKeyView {

    private final IconRowBinding2 binding;

    public RightMouseKeyView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this means the returned view is this key, so the wrap-content params below
        // apply to the key itself.
        View view = inflater.inflate(AppResourceIds.Layout.right_mouse_key, this);
        view.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        binding = IconRowBinding2.bind(view.findViewById(AppResourceIds.Id.mouse_key_root));
    }

    /**
     * Equivalent to setKeyClickable(false).
     */
    public void disableClick() {
        binding.icon.setClickable(false);
    }

    @Override
    public ImageView getImageView() {
        return binding.icon;
    }

    @Override
    public void setKeyClickable(boolean keyClickable) {
        binding.icon.setClickable(keyClickable);
    }
}
