/*
 * Shows a file job's state as a 24 dp icon centered over a 20 dp progress ring, both built in code
 * when the layout is constructed. setValue forwards to the ring, so values are read on its scale,
 * 0 to 100 unless its maxValue changes, and setIcon takes a drawable resource id.
 */
package com.galsario.file.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galsario.remote.utils.ViewUtil;

public class FileJobStatusView extends RelativeLayout
{
    private CircleProgressView progressView;
    private ImageView iconView;

    public FileJobStatusView(Context context)
    {
        this(context, null);
    }

    public FileJobStatusView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FileJobStatusView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews()
    {
        int viewSize = ViewUtil.dpToPxRounded(getContext(), 20);

        progressView = new CircleProgressView(getContext());
        LayoutParams layoutParams = new LayoutParams(viewSize, viewSize);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(progressView, layoutParams);

        // The icon is added after the ring, so it is drawn above it.
        iconView = new ImageView(getContext());
        int iconSize = ViewUtil.dpToPxRounded(getContext(), 24);
        LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(iconView, iconParams);
    }

    public void setIcon(int id)
    {
        iconView.setImageResource(id);
    }

    public void setValue(float value)
    {
        progressView.setValue(value);
    }
}
