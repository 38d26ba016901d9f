/*
 * Lets a user swipe an account row to the left and draws a coloured strip with a white icon under
 * the moving row. Dragging is off, and each finished swipe passes the row's adapter position to
 * the adapter's switchAccount. onChildDraw repaints the strip and icon on every frame of the
 * swipe. Both drawables are prepared once in the constructor and reused on each call.
 */
package com.galsario.remote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.galsario.remote.AppResources;
import com.galsario.remote.adapters.RecyclerViewAdapters.AccountSwitchViewAdapter;

/**
 * An {@link ItemTouchHelper.SimpleCallback} that passes the position of a {@link RecyclerView} view holder swiped to the left to the adapter
 */
public class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {
    private Context context;
    private AccountSwitchViewAdapter adapter;
    private Drawable deleteIcon;
    private final ColorDrawable background;

    public SwipeDeleteCallback(Context context, AccountSwitchViewAdapter adapter) {
        // No drag directions, and LEFT as the only swipe direction.
        super(0, ItemTouchHelper.LEFT);
        this.context = context;
        this.adapter = adapter;
        // The icon comes from the adapter's context, while the background colour comes from the
        // context passed in.
        this.deleteIcon = ContextCompat.getDrawable(adapter.getContext(), AppResources.DrawableIds.swipeIcon);
        // SRC_IN keeps the icon's shape but paints every visible pixel white.
        deleteIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
        this.background = new ColorDrawable(context.getResources().getColor(AppResources.ColorIds.swipeBackground));
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false means no row is ever moved by dragging.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        adapter.switchAccount(position);
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The base class applies the swipe offset to the row. The strip and icon below are then
        // drawn in the row's own coordinates.
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        View itemView = viewHolder.itemView;
        int backgroundCornerOffset = 20; //Extra background width beyond the swipe distance
        // Using the vertical gap as the side margin puts the icon as far from the side edge as
        // from the top. For example, a 120 px row and a 48 px icon give a margin of 36 and iconTop
        // = row top + 36.
        int iconMargin = (itemView.getHeight() - deleteIcon.getIntrinsicHeight()) / 2;
        int iconTop = itemView.getTop() + (itemView.getHeight() - deleteIcon.getIntrinsicHeight()) / 2;
        int iconBottom = iconTop + deleteIcon.getIntrinsicHeight();

        Rect iconBounds;
        Rect backgroundBounds;
        if (dX > 0) { // Swiping right
            int iconLeft = itemView.getLeft() + iconMargin;
            int iconRight = itemView.getLeft() + iconMargin + deleteIcon.getIntrinsicWidth();
            iconBounds = new Rect(iconLeft, iconTop, iconRight, iconBottom);

            int backgroundRight = itemView.getLeft() + (int) dX + backgroundCornerOffset;
            backgroundBounds = new Rect(itemView.getLeft(), itemView.getTop(), backgroundRight, itemView.getBottom());
        } else if (dX < 0) { // Swiping left
            int iconLeft = itemView.getRight() - iconMargin - deleteIcon.getIntrinsicWidth();
            int iconRight = itemView.getRight() - iconMargin;
            iconBounds = new Rect(iconLeft, iconTop, iconRight, iconBottom);

            // dX is negative here. With right = 1080 and dX = -300, the strip starts at 1080 - 300
            // - 20 = 760, so it reaches 20 px under the row's moved edge.
            int backgroundLeft = itemView.getRight() + (int) dX - backgroundCornerOffset;
            backgroundBounds = new Rect(backgroundLeft, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        } else { // View is not swiping
            // Empty rects make both draw calls below paint nothing when the row is at rest.
            iconBounds = new Rect(0, 0, 0, 0);
            backgroundBounds = new Rect(0, 0, 0, 0);
        }

        // The background is drawn first so the icon lands on top of it.
        background.setBounds(backgroundBounds);
        background.draw(canvas);

        deleteIcon.setBounds(iconBounds);
        deleteIcon.draw(canvas);
    }
}
