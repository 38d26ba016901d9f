/*
 * Renders a path as a horizontal breadcrumb in which each segment is an arrow image followed by a
 * clickable text view, and the last segment is activated and given the selected text color. A
 * click on an earlier segment asks the PathCallback, and only when it returns true are the later
 * segments removed and the stored paths array cut down to the clicked level. The child-index tags
 * set while building are what onClick turns back into levels.
 */
package com.galsario.file.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import fileresources.R;

import com.galsario.remote.utils.ViewUtil;

public class FilePathView extends LinearLayoutCompat implements View.OnClickListener
{
    private int separatorSize;
    private int horizontalPadding;
    private int verticalPadding;
    private int itemHeight;

    private String[] paths;
    private PathCallback pathCallback;

    public interface PathCallback
    {
        boolean onPathClick(final String[] paths, final int level);
    }

    public FilePathView(@NonNull Context context)
    {
        this(context, null);
    }

    public FilePathView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FilePathView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initDimensions();
    }

    private void initDimensions()
    {
        verticalPadding = ViewUtil.dpToPxRounded(getContext(), 2);
        horizontalPadding = ViewUtil.dpToPxRounded(getContext(), 8);
        separatorSize = ViewUtil.dpToPxRounded(getContext(), 24);
        itemHeight = ViewUtil.dpToPxRounded(getContext(), 24);
    }

    /**
     * Children always come in arrow-then-text pairs, so the text for segment i sits at child index
     * 2 * i + 1, and that index becomes its tag.
     */
    @SuppressLint("ResourceType")
    private TextView addPathItem(String path)
    {
        ImageView arrow = new ImageView(getContext());
        arrow.setImageResource(R.drawable.common_ic_arrow);
        arrow.setEnabled(false);
        addView(arrow, new LinearLayout.LayoutParams(separatorSize, separatorSize));

        LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, itemHeight);
        // Inflating with a null root drops the layout's own layout attributes, so the size comes
        // from viewLayoutParams instead.
        TextView pathView = (TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.file_path_view, null);
        pathView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        addView(pathView, viewLayoutParams);
        pathView.setText(path);
        // The tag holds the child index, used to find the clicked level
        pathView.setTag(getChildCount() - 1);
        pathView.setOnClickListener(this);
        return pathView;
    }

    public void setPaths(String[] paths)
    {
        this.paths = paths;
        removeAllViews();
        // paths must be non-null; an empty array leaves the view with no children.
        for (int i = 0; i < paths.length; i++) {
            TextView pathView = addPathItem(paths[i]);
            if (i == paths.length - 1) {
                pathView.setActivated(true);
                pathView.setTextColor(getResources().getColor(R.color.file_path_text_selected));
                pathView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            } else {
                pathView.setActivated(false);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        int tag = (int) v.getTag();
        // A click on the last, already current segment does nothing.
        if (tag != getChildCount() - 1) {
            // Reverses the index layout: with three segments there are six children, and tapping
            // the middle text (tag 3) gives level (3 - 1) / 2 = 1.
            int level = (tag - 1) / 2;
            if (pathCallback != null && pathCallback.onPathClick(paths, level)) {
                // Continuing the example, this removes the two children from index 4 on and keeps
                // paths[0] and paths[1]; the callback saw the full array before the cut.
                removeViews(tag + 1, getChildCount() - 1 - tag);
                paths = Arrays.copyOf(paths, level + 1);
                v.setActivated(true);
                ((TextView) v).setTextColor(getResources().getColor(R.color.file_path_text_selected));
                ((TextView) v).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
    }

    public void setCallback(PathCallback callback)
    {
        this.pathCallback = callback;
    }
}
