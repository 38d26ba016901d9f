/*
 * Caps the list's measured height at a settable value by replacing the height measure spec it gets
 * from its parent, while the width spec passes through unchanged.
 */
package com.galsario.remote.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A custom {@link RecyclerView} whose maximum height can be specified
 */
public class GroupFilterRecyclerView extends RecyclerView {
    private int maxHeight;

    public GroupFilterRecyclerView(Context context) {
        super(context);
    }

    public GroupFilterRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupFilterRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The parent's height spec is dropped, so maxHeight alone bounds the height; while it is
        // still the default 0, the list measures no taller than 0 px.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }

    /**
     * Applies from the next measure pass.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}
