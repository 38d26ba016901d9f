/*
 * Adds a fixed gap above each list item except the one at adapter position 0, and draws nothing
 * itself.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int spaceHeight;

    /**
     * Defaults to a one-pixel gap; offsets set through the Rect are in pixels.
     */
    public SpaceItemDecoration(){
        spaceHeight = 1;
    }

    public SpaceItemDecoration(int spaceHeight){
        this.spaceHeight = spaceHeight;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The first item gets no top gap.
        if (parent.getChildAdapterPosition(view) != 0) {
            // A view with no adapter position, such as one being removed, reports NO_POSITION
            // rather than 0 and so also gets the gap.
            outRect.top = spaceHeight;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only delegates, so nothing is painted into the gap.
        super.onDraw(c, parent, state);
    }
}
