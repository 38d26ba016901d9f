/*
 * Shows path segments as a breadcrumb: each segment becomes a disabled separator image followed by
 * a clickable label. setPath rebuilds every child from the array and styles the last label as
 * current. Clicking an earlier label passes its level to the callback. If the callback returns
 * true, every child after that label is removed.
 */
package com.galsario.remote.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.galsario.remote.AppResources;
import com.galsario.remote.utils.DimensionUtils;

public class FilePathView extends LinearLayoutCompat implements View.OnClickListener {
    private String[] path;
    private PathSelectListener callback;
    private int paddingVertical;
    private int paddingHorizontal;
    private int separatorSize;
    private int itemHeight;

    public FilePathView(@NonNull Context context) {
        this(context, null);
    }

    public FilePathView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilePathView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadDimensions();
    }

    private void loadDimensions() {
        paddingVertical = DimensionUtils.dpToPx(getContext(), 2);
        paddingHorizontal = DimensionUtils.dpToPx(getContext(), 8);
        separatorSize = DimensionUtils.dpToPx(getContext(), 24);
        itemHeight = DimensionUtils.dpToPx(getContext(), 24);
    }

    /**
     * Adds two children per segment, separator first, so labels land at odd child indices 1, 3, 5
     * and so on; that index is stored as the tag that onClick reads.
     */
    @SuppressLint("ResourceType")
    private TextView addPathItem(String label) {
        ImageView separator = new ImageView(getContext());
        separator.setImageResource(AppResources.drawable.separatorIcon);
        separator.setEnabled(false);
        addView(separator, new LinearLayout.LayoutParams(separatorSize, separatorSize));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                itemHeight
        );
        // The layout is inflated without a parent, so the LayoutParams given to addView (wrap
        // width, itemHeight tall) set the label's size.
        TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(AppResources.layout.itemLayout, null);
        textView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        addView(textView, layoutParams);
        textView.setText(label);
        // After both adds, getChildCount() - 1 is this label's own child index.
        textView.setTag(getChildCount() - 1);
        textView.setOnClickListener(this);
        return textView;
    }

    /**
     * path must not be null, because path.length is read at once. An empty array leaves the view
     * with no children.
     */
    public void setPath(String[] path) {
        this.path = path;
        removeAllViews();

        int count = path.length;
        for (int i = 0; i < count; i++) {
            TextView child = addPathItem(path[i]);
            if (i == count - 1) {
                child.setActivated(true);
                child.setTextColor(getResources().getColor(AppResources.color.activeTextColor));
                child.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            } else {
                child.setActivated(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tags are always the Integer set in addPathItem, so this unboxing cannot meet another
        // type.
        int index = (int) v.getTag();
        // Clicking the last child, the current segment, does nothing.
        if (index == getChildCount() - 1) return;

        // (index - 1) / 2 turns a child index into a segment level: index 1 gives 0, 3 gives 1, 5
        // gives 2. The full original path array is passed, not a trimmed one.
        if (callback != null && callback.onPathSelected(path, (index - 1) / 2)) {
            // Example: four segments make eight children (0 to 7). Clicking index 3 gives 8 - 1 -
            // 3 = 4, so children 4 to 7 are removed and the clicked label becomes the last child.
            int deletedCount = getChildCount() - 1 - index;
            removeViews(index + 1, deletedCount);
        }
    }

    public void setCallback(PathSelectListener callback) {
        this.callback = callback;
    }

    /**
     * Returning true accepts the selection and trims the breadcrumb after the chosen level; false
     * leaves the children unchanged.
     */
    public interface PathSelectListener {
        boolean onPathSelected(String[] path, int level);
    }
}
