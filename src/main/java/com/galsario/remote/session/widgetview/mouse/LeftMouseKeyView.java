/*
 * Left mouse key widget: inflates its layout into itself and exposes the image inside it, whose
 * clickability the caller can switch.
 */
package com.galsario.remote.session.widgetview.mouse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import resources.AppResourceIds;
import app.ui.binding2.LinearLayoutPairBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LeftMouseKeyView extends MouseKeyView {
    private final Logger                      log = LoggerFactory.getLogger("ST-Trackpad");

    private final LinearLayoutPairBinding binding;

    public LeftMouseKeyView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a non-null root the inflater attaches the layout to this view and returns this
        // view, so view below is the key itself.
        View view = inflater.inflate(AppResourceIds.Layout.left_mouse_key, this);
        // -2 is WRAP_CONTENT for both sides; the params the controller passes to addView replace
        // these.
        view.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        binding = LinearLayoutPairBinding.bind(view.findViewById(AppResourceIds.Id.mouse_key_root));
    }

    /**
     * Same effect as setKeyClickable(false).
     */
    public void disableClick() {
        binding.imageView.setClickable(false);
    }

    @Override
    public ImageView getImageView() {
        return binding.imageView;
    }

    @Override
    public void setKeyClickable(boolean keyClickable) {
        binding.imageView.setClickable(keyClickable);
    }
}
