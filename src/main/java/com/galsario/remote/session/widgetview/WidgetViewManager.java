/*
 * Runs an edit overlay where on-screen controls (arrow keys, scroll wheel, left and right mouse
 * buttons) appear as non-clickable previews that can be moved by drag and drop. addWidget builds a
 * preview per type, tags it with its ViewType, and places it at a given position or at a default
 * one. A long press starts a drag. The overlay root's drag listener tracks the finger, and onDrop
 * writes clamped margins both to the view and to that type's store for the current orientation.
 * Closing hides the overlay, sends the final positions to the handler, and empties the layout.
 * updateForOrientation re-places the previews from the stores.
 */
package com.galsario.remote.session.widgetview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.ui.binding2.CloseBarBinding;
import res.R;

import com.galsario.remote.session.widgetview.mouse.LeftMouseKeyStore;
import com.galsario.remote.session.widgetview.mouse.LeftMouseKeyView;
import com.galsario.remote.session.widgetview.mouse.RightMouseKeyStore;
import com.galsario.remote.session.widgetview.mouse.RightMouseKeyView;
import com.galsario.remote.session.widgetview.scrollbar.ScrollbarPreferences;
import com.galsario.remote.session.widgetview.scrollbar.WheelView;
import com.galsario.remote.utils.ResourceUtils;

import arrowkey.ArrowKeyStore;
import arrowkey.ArrowKeyView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WidgetViewManager {
    private static final Logger logger = LoggerFactory.getLogger("ST-Session");

    private final Context context;
    private final CloseBarBinding binding;
    private RelativeLayout container;
    /**
     * Previews in the order they were added, each tagged with its ViewType. The close button reads
     * this list. Close empties the layout but not this list; clear() empties both.
     */
    private final List<View> widgetViews = new ArrayList<>();
    private final Handler handler;
    private final WidgetPositionStore arrowKeyStore;
    private final WidgetPositionStore scrollBarStore;
    private final WidgetPositionStore leftMouseStore;
    private final WidgetPositionStore rightMouseStore;

    public WidgetViewManager(Context context, RelativeLayout parent, Handler handler, SharedPreferences preferences) {
        this.context = context;
        this.container = parent;
        this.handler = handler;

        arrowKeyStore = new ArrowKeyStore(preferences);
        scrollBarStore = new ScrollbarPreferences(preferences);

        leftMouseStore = new LeftMouseKeyStore(preferences);
        rightMouseStore = new RightMouseKeyStore(preferences);

        // Inflated against the parent only to get its layout params; it is attached with those
        // params a few lines below.
        binding = CloseBarBinding.inflate(LayoutInflater.from(context), parent, false);

        binding.getRoot().setOnDragListener(dragListener);
        // Swallows generic motion events (e.g. mouse hover and scroll) so they do not reach views
        // behind the overlay.
        binding.getRoot().setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent event) {
                return true;
            }
        });

        binding.contentLayout.setOnTouchListener(touchListener);
        parent.addView(binding.getRoot(), binding.getRoot().getLayoutParams());
        // The overlay starts hidden; show() reveals it.
        hide();

        binding.closeButton.setOnClickListener((view) -> {
            logger.debug("onClick CLOSE");
            hide();
            // Only the left and top of each preview are captured; width and height stay 0 in the
            // positions sent.
            final List<WidgetPosition> widgetViewInfos = new ArrayList<>();
            for (View widgetView : widgetViews) {
                widgetViewInfos.add(new WidgetPosition.WidgetViewInfoBuilder((WidgetPosition.ViewType) widgetView.getTag())
                        .setLeft(widgetView.getLeft())
                        .setTop(widgetView.getTop())
                        .build());
            }
            // hand the final widget positions over as message 612
            handler.obtainMessage(612, 0, 0, widgetViewInfos).sendToTarget();
            binding.contentLayout.removeAllViews();
        });
    }

    /**
     * Consumes every touch on the content area and moves focus there, so taps do not fall through
     * to views below.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            binding.contentLayout.requestFocus();
            return true;
        }
    };

    // the widget view currently being dragged
    View draggedView;

    /**
     * Touch position at drag start minus half the dragged view's size. At drop, this cancels the
     * start position, so the view's centre lands under the last finger position.
     */
    private float offsetY;
    private float offsetX;
    private final View.OnDragListener dragListener = new View.OnDragListener() {
        float dragStartX;
        float dragStartY;
        // -1 means no location has been seen since the drag entered the overlay.
        private float lastX = -1;
        private float lastY = -1;

        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED: {
                    dragStartX = event.getX();
                    dragStartY = event.getY();
                    offsetY = dragStartY - draggedView.getHeight() / 2;
                    offsetX = dragStartX - draggedView.getWidth() / 2;
                    break;
                }
                // Resets the last location so a position from an earlier pass is not reused.
                case DragEvent.ACTION_DRAG_ENTERED: {
                    lastX = -1;
                    lastY = -1;
                    break;
                }
                // If the drag leaves the overlay after at least one location, the widget is still
                // placed at the last point seen inside it.
                case DragEvent.ACTION_DRAG_EXITED: {
                    if (lastX != -1 && lastY != -1) {
                        onDrop(lastX, lastY, dragStartX, dragStartY);
                    }
                    break;
                }
                case DragEvent.ACTION_DRAG_LOCATION: {
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                }
                // Uses the tracked location rather than the event's own coordinates. If no
                // location arrived, the -1 values produce negative margins, which clamping turns
                // into 0.
                case DragEvent.ACTION_DROP:
                    onDrop(lastX, lastY, dragStartX, dragStartY);
                    break;
            }
            return true;
        }
    };

    private void onDrop(float lastX, float lastY, float dragStartX, float dragStartY) {
        final View viewParent = (View) draggedView.getParent();
        final RelativeLayout.LayoutParams rLayoutParam = new RelativeLayout.LayoutParams(
                draggedView.getWidth(),
                draggedView.getHeight()
        );
        // Example: width 120, drag start x 300, last x 500 gives offsetX 240 and a left margin of
        // (500 − 300) + 240 = 440, which is 500 − 60.
        rLayoutParam.leftMargin = (int) ((int) (lastX - dragStartX) + offsetX);
        rLayoutParam.topMargin = (int) ((int) (lastY - dragStartY) + offsetY);

        // Keeps the whole widget inside its parent: each margin is limited to between 0 and the
        // parent's size minus the widget's size.
        clampToParent(rLayoutParam, viewParent);

        draggedView.setLayoutParams(rLayoutParam);
        // Added to the params object the view already holds, after setLayoutParams, so it counts
        // at the next layout pass.
        rLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        draggedView.setVisibility(View.VISIBLE);

        // positions are stored as (top, left)
        WidgetPosition.ViewType viewType = (WidgetPosition.ViewType) (draggedView.getTag());
        switch (viewType) {
            case ARROWKEY: {
                // The orientation is read at drop time, so the drop is saved to the landscape or
                // portrait slot of whatever the screen shows now.
                final Configuration configuration = context.getResources().getConfiguration();
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    arrowKeyStore.setLandscapePosition(new Point(rLayoutParam.topMargin, rLayoutParam.leftMargin));
                } else {
                    arrowKeyStore.setPortraitPosition(new Point(rLayoutParam.topMargin, rLayoutParam.leftMargin));
                }
            }
            break;
            case SCOLLBAR: {
                final Configuration configuration = context.getResources().getConfiguration();
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    scrollBarStore.setLandscapePosition(new Point(rLayoutParam.topMargin, rLayoutParam.leftMargin));
                } else {
                    scrollBarStore.setPortraitPosition(new Point(rLayoutParam.topMargin, rLayoutParam.leftMargin));
                }
            }
            break;
            case MOUSELEFT: {
                final Configuration configuration = context.getResources().getConfiguration();
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    leftMouseStore.setLandscapePosition(new Point(rLayoutParam.topMargin, rLayoutParam.leftMargin));
                } else {
                    leftMouseStore.setPortraitPosition(new Point(rLayoutParam.topMargin, rLayoutParam.leftMargin));
                }
            }
            break;
            case MOUSERIGHT: {
                final Configuration configuration = context.getResources().getConfiguration();
                if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    rightMouseStore.setLandscapePosition(new Point(rLayoutParam.topMargin, rLayoutParam.leftMargin));
                } else {
                    rightMouseStore.setPortraitPosition(new Point(rLayoutParam.topMargin, rLayoutParam.leftMargin));
                }
            }
            break;
        }
    }

    /**
     * Checks min first. If max is below min (widget larger than parent), values at or above min
     * come back as the negative max: clamp(5, 0, -20) returns -20.
     */
    static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Picks the store's slot for the orientation and maps the point's x to top and y to left,
     * mirroring how onDrop saves it. Returns null when nothing is stored, which makes callers use
     * the default placement.
     */
    private WidgetPosition createInfo(WidgetPositionStore store, int orientation, WidgetPosition.ViewType viewType) {
        Point position;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            position = store.getLandscapePosition();
        } else {
            position = store.getPortraitPosition();
        }
        if (position != null) {
            return new WidgetPosition.WidgetViewInfoBuilder(viewType)
                    .setTop(position.x)
                    .setLeft(position.y)
                    .build();
        }
        return null;
    }

    /**
     * Rounds to the nearest pixel: 30 dp at density 2.75 is 82.5 + 0.5, which truncates to 83.
     */
    private int dpToPx(Context context, int dps) {
        return (int) (dps * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Bottom-aligned, with the view's left edge one mouse-key margin to the right of the window
     * centre; the context must be an Activity.
     */
    private void placeRightOfCenter(View view, RelativeLayout.LayoutParams rParam) {
        rParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rParam.leftMargin = ResourceUtils.getWindowWidth((Activity) (context)) / 2 + context.getResources().getDimensionPixelSize(R.dimen.mouse_key_margin);
    }

    /**
     * Bottom-aligned, with the view's right edge one mouse-key margin to the left of the window
     * centre. It needs the view's measured width, so callers measure the view first.
     */
    private void placeLeftOfCenter(View view, RelativeLayout.LayoutParams rParam) {
        rParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rParam.leftMargin = ResourceUtils.getWindowWidth((Activity) (context)) / 2 - view.getMeasuredWidth() - context.getResources().getDimensionPixelSize(R.dimen.mouse_key_margin);
    }

    /**
     * A left of -1 selects each type's default placement; any other left, 0 included, places the
     * view at the given top and left margins.
     */
    public void addWidget(WidgetPosition widgetViewInfo) {
        View toAddView = null;
        RelativeLayout.LayoutParams rParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (widgetViewInfo.viewType) {
            case ARROWKEY: {
                final ArrowKeyView arrowKeyView = new ArrowKeyView(context, null);
                // The preview cannot act as a real control, so a long press on it only starts a
                // drag.
                arrowKeyView.disableClick();
                toAddView = arrowKeyView;
                widgetViews.add(toAddView);
                if (widgetViewInfo.left == -1) {
                    rParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
            }
            break;
            case SCOLLBAR: {
                // The wheel is drawn at 30×100 dp inside a 60×120 dp container. The container is
                // what gets tracked, tagged, dragged and clamped.
                final RelativeLayout layout = new RelativeLayout(context);
                final WheelView wheelView = new WheelView(context);
                //noinspection SuspiciousNameCombination
                wheelView.setItemSize(30, 100);
                wheelView.setCanTouch(false);

                final RelativeLayout.LayoutParams wheelViewParam = new RelativeLayout.LayoutParams(dpToPx(context, 30), dpToPx(context, 100));
                wheelViewParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                toAddView = layout;

                rParam = new RelativeLayout.LayoutParams(dpToPx(context, 60), dpToPx(context, 120));
                layout.addView(wheelView, wheelViewParam);
                widgetViews.add(toAddView);
                if (widgetViewInfo.left == -1) {
                    rParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rParam.addRule(RelativeLayout.CENTER_VERTICAL);
                }
            }
            break;
            case MOUSELEFT: {
                final LeftMouseKeyView mouseView = new LeftMouseKeyView(context);
                toAddView = mouseView;
                mouseView.disableClick();
                widgetViews.add(toAddView);
                // Measured with unspecified specs to get its natural size before it is attached.
                // Both the fixed-size params and placeLeftOfCenter depend on this size.
                toAddView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                rParam = new RelativeLayout.LayoutParams(toAddView.getMeasuredWidth(), toAddView.getMeasuredHeight());
                if (widgetViewInfo.left == -1) {
                    placeLeftOfCenter(toAddView, rParam);
                }
            }
            break;
            case MOUSERIGHT: {
                final RightMouseKeyView mouseView = new RightMouseKeyView(context);
                toAddView = mouseView;
                mouseView.disableClick();
                widgetViews.add(toAddView);
                toAddView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                rParam = new RelativeLayout.LayoutParams(toAddView.getMeasuredWidth(), toAddView.getMeasuredHeight());
                if (widgetViewInfo.left == -1) {
                    placeRightOfCenter(toAddView, rParam);
                }
            }
            break;
        }


        if (toAddView != null) {
            // Starts a global drag with a shadow of the preview and the view as local state, then
            // hides the original and records it as draggedView. It returns false, so the event is
            // not consumed.
            toAddView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                    final ClipData.Item item = new ClipData.Item("");
                    final ClipData dragData = new ClipData("", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);
                    // startDragAndDrop exists from API 24; older devices use startDrag with the
                    // same arguments.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        v.startDragAndDrop(dragData, shadowBuilder, v, View.DRAG_FLAG_GLOBAL);
                    } else {
                        v.startDrag(dragData, shadowBuilder, v, View.DRAG_FLAG_GLOBAL);
                    }
                    v.setVisibility(View.INVISIBLE);
                    draggedView = v;
                    return false;
                }
            });

            // Explicit positions are top-aligned margins. Default placement added alignment rules
            // earlier, so this branch does not conflict with them.
            if (widgetViewInfo.left != -1) {
                rParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                rParam.topMargin = (int) widgetViewInfo.top;
                rParam.leftMargin = (int) widgetViewInfo.left;
            }
            // The tag is how onDrop, updateForOrientation and the close button tell which store or
            // type the view belongs to.
            toAddView.setTag(widgetViewInfo.viewType);

            binding.contentLayout.addView(toAddView, rParam);
        }
    }

    /**
     * Uses the params' width and height, so they must be real pixel sizes, as in onDrop;
     * WRAP_CONTENT or MATCH_PARENT constants would skew the limits.
     */
    public void clampToParent(RelativeLayout.LayoutParams rLayoutParam, View viewParent) {
        rLayoutParam.leftMargin = clamp(rLayoutParam.leftMargin, 0, viewParent.getWidth() - rLayoutParam.width);
        rLayoutParam.topMargin = clamp(rLayoutParam.topMargin, 0, viewParent.getHeight() - rLayoutParam.height);
    }

    public void hide() {
        binding.getRoot().setVisibility(View.GONE);
    }

    public boolean isShowing() {
        // isShown is true only when the root and all its ancestors are visible and attached to a
        // window.
        return binding.getRoot().isShown();
    }

    /**
     * Goes through the close button's click, so positions are sent and previews removed exactly as
     * for a user tap. Returns whether the overlay was open.
     */
    public boolean closeIfShown() {
        if (isShowing()) {
            binding.closeButton.performClick();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing while the overlay is hidden. Otherwise each preview gets new params from its
     * store for the given orientation, falling back to the same defaults as addWidget when no
     * position is saved.
     */
    public void updateForOrientation(int orientation) {
        if (!isShowing()) {
            return;
        }
        for (View view : widgetViews) {
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            switch ((WidgetPosition.ViewType) view.getTag()) {
                case ARROWKEY: {
                    final WidgetPosition widgetViewInfo = createInfo(arrowKeyStore, orientation, (WidgetPosition.ViewType) view.getTag());
                    if (widgetViewInfo == null) {
                        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        view.setLayoutParams(lp2);
                    } else {
                        lp2.topMargin = (int) widgetViewInfo.top;
                        lp2.leftMargin = (int) widgetViewInfo.left;
                        lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        view.setLayoutParams(lp2);
                    }
                }
                break;
                case SCOLLBAR: {
                    lp2 = new RelativeLayout.LayoutParams(dpToPx(context, 60), dpToPx(context, 120));
                    final WidgetPosition widgetViewInfo = createInfo(scrollBarStore, orientation, (WidgetPosition.ViewType) view.getTag());
                    if (widgetViewInfo == null) {
                        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        lp2.addRule(RelativeLayout.CENTER_VERTICAL);
                        view.setLayoutParams(lp2);
                    } else {
                        lp2.topMargin = (int) widgetViewInfo.top;
                        lp2.leftMargin = (int) widgetViewInfo.left;
                        lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        view.setLayoutParams(lp2);
                    }
                }
                break;
                case MOUSELEFT: {
                    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    lp2 = new RelativeLayout.LayoutParams(
                            view.getMeasuredWidth(),
                            view.getMeasuredHeight()
                    );
                    final WidgetPosition widgetViewInfo = createInfo(leftMouseStore, orientation, (WidgetPosition.ViewType) view.getTag());
                    if (widgetViewInfo == null) {
                        placeLeftOfCenter(view, lp2);
                        view.setLayoutParams(lp2);
                    } else {
                        lp2.topMargin = (int) widgetViewInfo.top;
                        lp2.leftMargin = (int) widgetViewInfo.left;
                        lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        view.setLayoutParams(lp2);
                    }
                }
                break;
                case MOUSERIGHT: {
                    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    lp2 = new RelativeLayout.LayoutParams(
                            view.getMeasuredWidth(),
                            view.getMeasuredHeight()
                    );
                    final WidgetPosition widgetViewInfo = createInfo(rightMouseStore, orientation, (WidgetPosition.ViewType) view.getTag());
                    if (widgetViewInfo == null) {
                        placeRightOfCenter(view, lp2);
                        view.setLayoutParams(lp2);
                    } else {
                        lp2.topMargin = (int) widgetViewInfo.top;
                        lp2.leftMargin = (int) widgetViewInfo.left;
                        lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        view.setLayoutParams(lp2);
                    }
                }
                break;
            }
        }
    }

    /**
     * Empties the previews and detaches the overlay root from the container, which is then
     * cleared.
     */
    public void destroy() {
        binding.contentLayout.removeAllViews();
        container.removeView(binding.getRoot());
        container = null;
    }

    /**
     * Removes the placed widgets, before they are placed again for another orientation.
     */
    public void clear() {
        // Unlike closing, this sends no positions and also empties the tracked list, so addWidget
        // starts from an empty set.
        binding.contentLayout.removeAllViews();
        widgetViews.clear();
    }

    public void show() {
        // bringToFront draws the overlay above sibling views added after it, and focus moves to
        // the content area.
        binding.getRoot().setVisibility(View.VISIBLE);
        binding.contentLayout.requestFocus();
        binding.getRoot().bringToFront();
    }
}
