/*
 * Shows a circular progress indicator with an icon centred on top of it, both built in code inside
 * a RelativeLayout. setValue forwards to the progress view and setIcon forwards to the image view.
 */
package com.galsario.remote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galsario.remote.utils.DimensionUtils;

public class FileJobStatusView extends RelativeLayout {
    private CircularProgressView progressView;
    private ImageView iconView;

    public FileJobStatusView(Context context) {
        this(context, null);
    }

    public FileJobStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here, so initViews runs exactly once per instance.
     */
    public FileJobStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        int iconSize = DimensionUtils.dpToPx(getContext(), 20);
        progressView = new CircularProgressView(getContext());
        LayoutParams params = new LayoutParams(iconSize, iconSize);
        params.addRule(CENTER_IN_PARENT);
        // The progress ring is added first so that the icon, added second, draws above it when
        // both are centred in the same spot.
        addView(progressView, params);

        iconView = new ImageView(getContext());
        // The icon is given 24dp while the ring gets only 20dp, so the icon extends past the
        // ring's bounds.
        iconSize = DimensionUtils.dpToPx(getContext(), 24);
        params = new LayoutParams(iconSize, iconSize);
        params.addRule(CENTER_IN_PARENT);
        addView(iconView, params);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setValue(float value) {
        progressView.setValue(value);
    }
}
