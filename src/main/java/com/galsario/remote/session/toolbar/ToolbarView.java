/*
 * Builds the floating toolbar for a remote session and keeps its position, popups and status
 * badges in step with session state. The constructor inflates a full toolbar and a compact button,
 * attaches both and a full-screen DraggableIconView to the container, then creates one ToolbarItem
 * per button through createPopups. Every position change goes through DraggableIconView: its
 * refresh pass or a drag event computes an icon rectangle, SnapRegion pulls it into the allowed
 * drop area, and layoutUpdater turns the centre into layout params shared by both toolbar roots.
 * The icon position is stored as horizontal and vertical fractions in shared preferences when a
 * drag ends and read back on each refresh. Observers on the ToolbarStates values restyle the
 * buttons, and update() copies incoming session objects into that state or into specific popups.
 */
package com.galsario.remote.session.toolbar;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.bean.SessionFlags;
import com.galsario.remote.bean.SrsSettingsBean;
import com.galsario.remote.bean.TransferChatState;
import com.galsario.remote.bean.ViewState;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.permission.PermissionResource;
import com.galsario.remote.session.SessionView;
import com.galsario.remote.session.SizeObserverableLinearLayout;
import com.galsario.remote.session.channel.CmdChannel;
import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.trackpad.TrackpadPreferences;
import com.galsario.remote.utils.PreferenceUtils;
import com.galsario.remote.utils.StatusCodes;
import com.galsario.remote.utils.ViewUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import databinding.NotificationIntents;
import app.ui.binding2.ToolbarBinding;
import app.touch.DelegatingKeyListener;
import com.galsario.remote.pad.v2.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the session's SessionView for the toolbar and also consumes raw touches on the toolbar
 * root through onTouch.
 */
public class ToolbarView implements View.OnTouchListener, SessionView {
    private final Logger            logger = LoggerFactory.getLogger("ST-View");
    /**
     * Server type passed to the constructor; StatusCodes.isState12Or13 on it decides whether
     * ClickNotifyItem swaps its icon or changes its visibility when the toolbar opens or closes.
     */
    private final int deviceType;
    private final Context           context;
    private final RelativeLayout    container;
    private final Handler           handler;

    private final ToolbarBinding binding;

    private final NotificationIntents compactBinding;
    /**
     * Toolbar items keyed by their class's simple name, so at most one item per class is kept and
     * getPopup lookups depend on these exact keys.
     */
    private final HashMap<String, ToolbarItem> popups;
    /**
     * The single popup currently open, or null; written only by popupListener and read when a
     * touch or click needs to close it.
     */
    private       ToolbarItem currentPopup;

    private final DraggableIconView dragView;

    /**
     * Sum of all entries in bottomMargins; it lifts the bottom drop strip and enters the vertical
     * fraction saved when a drag ends.
     */
    private int bottomMargin;
    /**
     * Bottom offsets reported per view id through setOffset, kept separately so one view's new
     * value replaces its old one instead of adding to it.
     */
    private final SparseIntArray bottomMargins = new SparseIntArray();

    private final ToolbarStates.TenKeyIntState statusValues;

    private final ToolbarModel toolbarParams;
    private final ToolbarStates sessionState;
    @NonNull
    private final ToolbarState2 toolbarState;

    /**
     * Maps a changed ten-key status index to the button it styles; indexes 2, 4 and any above 9
     * change no button.
     */
    private final Observer statusObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            if (binding == null) {
                return;
            }
            if (arg == null) {
                return;
            }

            // The observable passes the changed index as an Integer, and the value is then read
            // from statusValues instead of from the notification.
            int index = (Integer) arg;
            final int status = statusValues.get(index);
            switch (index) {
                case 0: {
                    BadgeUtils.applyState(binding.actionNine, status);
                    break;
                }
                case 1: {
                    BadgeUtils.applyState(binding.actionTen, status);
                    break;
                }
                case 3: {
                    BadgeUtils.applyState(binding.badgeFrame, status);
                    break;
                }
                case 5: {
                    BadgeUtils.applyState(binding.actionEight, status);
                    break;
                }
                case 6:
                    BadgeUtils.applyState(binding.actionOne, status);
                    break;
                case 7: {
                    BadgeUtils.applyState(binding.actionTwo, status);
                    break;
                }
                case 8: {
                    BadgeUtils.applyState(binding.actionFour, status);
                    break;
                }
                case 9:
                    BadgeUtils.applyState(binding.actionThree, status);
                    break;
                default:
                    break;
            }
            // Runs for every index, even unmapped ones, so the toolbar placement is recomputed
            // after any badge change.
            dragView.refresh();
        }
    };

    /**
     * Long clicks start a drag only while the toolbar is collapsed.
     */
    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returning false while the right frame is showing leaves the long click unhandled, so
            // an open toolbar can't be dragged.
            boolean isExpanded = binding.rightFrame.isShown();
            if (isExpanded) {
                return false;
            }
            startDrag();
            return true;
        }
    };

    /**
     * Receives the icon centre from DraggableIconView and places both the full toolbar root and
     * the compact root with the same layout params.
     */
    private final PositionListener layoutUpdater = new PositionListener() {
        @Override
        public void onPositionChanged(int x, int y) {
            // An open toolbar is centred horizontally: x becomes half the drag view's width
            // whatever the drag reported.
            boolean isExpanded          = binding.rightFrame.isShown();
            if (isExpanded) {
                x = dragView.getWidth() / 2;
            }
            int     width               = binding.getRoot().getWidth();
            int     height              = binding.getRoot().getHeight();
            int     toolbarWidth        = getToolbarWidth(context);
            boolean isCollapsed         = binding.rightFrame.getVisibility() == View.GONE;
            int     visibleIconCount    = 0;
            for (int i = 0; i < binding.leftPanel.getChildCount(); i++) {
                View child = binding.leftPanel.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    visibleIconCount++;
                }
            }
            // -2 equals ViewGroup.LayoutParams.WRAP_CONTENT, so a collapsed toolbar wraps its
            // content while an open one takes the computed toolbar width.
            int menuWeight = (isCollapsed) ? -2 : toolbarWidth;
            if (!isCollapsed) {
                int iconCount = 0;
                if (binding.actionEight.getVisibility() == View.VISIBLE) {
                    iconCount++;
                }
                if (binding.actionFive.getVisibility() == View.VISIBLE) {
                    iconCount++;
                }
                visibleIconCount += iconCount;
            }
            // The pair (-1, -1) means no position; it is replaced by the drag view's bottom-right
            // corner, which the clamping below then pulls back inside.
            if (x == -1 && y == -1) {
                x = dragView.getWidth();
                y = dragView.getHeight();
            }
            // Turns the centre into a top-left corner and clamps it to the drag view; for a
            // 1080-wide view, a 400-wide root and x = 1000, left = 800 exceeds maxLeft = 680 and
            // becomes 680.
            int         left    = x - width / 2;
            int         top     = y - height / 2;
            int         maxLeft = dragView.getWidth() - width;
            int         maxTop  = dragView.getHeight() - height;
            left = left < 0 ? 0 : (left >= maxLeft ? maxLeft : left);
            top = top < 0 ? 0 : (top > maxTop ? maxTop : top);
            ViewGroup.MarginLayoutParams lp = new RelativeLayout.LayoutParams(menuWeight, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The right and bottom margins are set to the negative root size.
            lp.setMargins(left, top, -width, -height);
            // A toolbar whose top lies within 60 pixels of the top edge marks the shared toolbar
            // state as not expanded; any lower position marks it expanded.
            if (top < 60) {
                toolbarState.setExpanded(false);
            } else {
                toolbarState.setExpanded(true);
            }
            binding.getRoot().setLayoutParams(lp);
            ViewGroup.LayoutParams lp1 = binding.actionEight.getLayoutParams();
            // Splits the toolbar width evenly over the visible icons, with a 48 dp floor; for
            // example 1680 / 6 = 280 pixels each, while a collapsed toolbar lets the button wrap
            // its content.
            lp1.width = isCollapsed ? -2 : Math.max(getToolbarWidth(context) / visibleIconCount, ViewUtil.dpToPxRounded(context, 48));
            binding.actionEight.setLayoutParams(lp1);
            ViewGroup.LayoutParams lp2 = binding.actionFive.getLayoutParams();
            lp2.width = isCollapsed ? -2 : Math.max(getToolbarWidth(context) / visibleIconCount, ViewUtil.dpToPxRounded(context, 48));
            binding.actionFive.setLayoutParams(lp2);
            // The same params object goes to the compact root, so the compact button sits where
            // the full toolbar would be.
            compactBinding.getRoot().setLayoutParams(lp);
        }
    };

    /**
     * Keeps at most one popup open. onShow closes the previous one. Clicks on ClickNotifyItem or
     * ToolbarButton close whatever is open.
     */
    private final ToolbarItem.ButtonCallback popupListener = new ToolbarItem.ButtonCallback() {
        // The dismisser view is not used; only the clicked item's class decides whether the open
        // popup closes.
        @Override
        public void onItemClick(ToolbarItem item, View dismisser) {
            if ((item instanceof ClickNotifyItem || item instanceof ToolbarButton)
                    && currentPopup != null) {
                currentPopup.dismiss();
                currentPopup = null;
            }
        }

        @Override
        public void onDismiss(ToolbarItem item) {
            currentPopup = null;
        }

        @Override
        public void onShow(ToolbarItem item) {
            if (currentPopup != null && currentPopup != item) {
                currentPopup.dismiss();
            }
            currentPopup = item;
        }
    };

    /**
     * Region that can shift a rectangle into itself by the smallest move toward its nearest
     * sub-rectangle.
     */
    public static class SnapRegion extends Region {
        /**
         * Moves rect in place and returns true only if it was shifted.
         */
        public boolean moveInside(Rect rect) {
            int offsetX = 0;
            int offsetY = 0;

            // quickContains is true only for a single-rectangle region that contains rect;
            // otherwise each sub-rectangle is tried, and one already holding rect gives a zero
            // move.
            if (!quickContains(rect)) {
                int         snapDistance    = -1;
                Rect        area            = new Rect();
                RegionIterator  iterator    = new RegionIterator(this);
                while (iterator.next(area)) {
                    int dx = 0;
                    if (rect.left < area.left) {
                        dx = area.left - rect.left;
                    }
                    // A right overflow is checked after a left one, so for a rect wider than the
                    // area the right edge wins.
                    if (rect.right > area.right) {
                        dx = area.right - rect.right;
                    }
                    int dy = 0;
                    if (rect.top < area.top) {
                        dy = area.top - rect.top;
                    }
                    if (rect.bottom > area.bottom) {
                        dy = area.bottom - rect.bottom;
                    }
                    // Picks the area with the least squared move; rect (10,1900,110,2000) against
                    // area (0,1700,1080,1800) needs dy = -200, a distance of 40000.
                    int snapDistance2 = dx * dx + dy * dy;
                    if (snapDistance2 < snapDistance || snapDistance == -1) {
                        snapDistance = snapDistance2;
                        offsetX = dx;
                        offsetY = dy;
                    }
                }
            }
            // The offset is applied even when zero, so callers always get rect back in its final
            // place.
            rect.offset(offsetX, offsetY);
            return offsetX != 0 || offsetY != 0;
        }
    }

    /**
     * Transparent overlay the size of the container that accepts the toolbar's drags, draws the
     * drop region while dragging and reports the snapped icon centre to positionListener.
     */
    class DraggableIconView extends View {
        private PositionListener    positionListener;

        private int     iconWidth;
        private int     iconHeight;
        /**
         * True between ACTION_DRAG_STARTED and ACTION_DRAG_ENDED for an accepted drag, and only
         * then is the drop region drawn.
         */
        private boolean dragging    = false;
        /**
         * Last snapped icon centre during a drag; -1 on both axes means no position should be
         * saved when the drag ends.
         */
        private float   touchX      = -1;
        private float   touchY      = -1;

        private Paint       paint   = new Paint();
        private SnapRegion  dropRegion = new SnapRegion();

        private Rect        tempRect = new Rect();

        /**
         * Rebuilds the drop region from the current sizes, then places the icon from the saved
         * preference fractions.
         */
        private Runnable refreshRunnable = new Runnable() {

            @Override
            public void run() {
                // The region is a bottom strip one icon high, raised by bottomMargin, joined with
                // a top strip as tall as the toolbar root.
                dropRegion.setEmpty();
                dropRegion.set(new Rect(0,
                        getHeight() - iconHeight - bottomMargin,
                        getWidth(),
                        getHeight() - bottomMargin));
                Region topStrip = new SnapRegion();
                topStrip.set(new Rect(0, 0, getWidth(),
                        binding.getRoot().getHeight()));
                dropRegion.op(topStrip, Region.Op.UNION);
                if (positionListener != null) {
                    SharedPreferences prefs = PreferenceUtils.getPreferences(getContext());
                    float positionH = prefs
                            .getFloat("CONTROL_PANEL_ICON_POSITION_HORIZONTAL", 1.0f);
                    float positionV = prefs
                            .getFloat("CONTROL_PANEL_ICON_POSITION_VERTICAL", 1.0f);
                    // Turns the saved fraction into a centre; with a width of 1080, an icon width
                    // of 200 and the default 1.0, x = 880 + 100 = 980, the right edge.
                    int x = (int) (positionH * (getWidth() - iconWidth)
                            + iconWidth / 2.0f);
                    int y = (int) (positionV * (getHeight() - iconHeight)
                            + iconHeight / 2.0f);
                    Rect iconRect = iconRect(x, y);
                    // The saved position is snapped into the drop region before it is reported, so
                    // a stored point outside both strips still lands on one.
                    dropRegion.moveInside(iconRect);
                    positionListener.onPositionChanged(iconRect.centerX(),
                            iconRect.centerY());
                }
            }
        };

        public DraggableIconView(Context context) {
            super(context);
            // Semi-transparent colour used only to paint the drop region during a drag.
            paint.setColor(0x88FF6C00);
        }

        /**
         * Rectangle of the icon's size centred on (x, y); odd sizes lose their remaining pixel to
         * integer halving.
         */
        private Rect iconRect(int x, int y) {
            int halfWidth = iconWidth / 2;
            int halfHeight = iconHeight / 2;
            return new Rect(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
        }

        /**
         * Posting queues the pass on the view's message queue, so it runs after the current layout
         * with the sizes then in place; each call queues its own run.
         */
        public void refresh() {
            post(refreshRunnable);
        }

        public void setIconSize(int w, int h) {
            iconWidth = w;
            iconHeight = h;
            refresh();
        }

        public void setPositionListener(PositionListener listener) {
            positionListener = listener;
        }

        /**
         * Handles only the start, end and location actions; every other action returns true so the
         * view keeps receiving the drag.
         */
        @Override
        public boolean onDragEvent(DragEvent e) {
            switch (e.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Only drags started by startDrag(), which passes this ToolbarView as local
                    // state, are accepted. Returning false opts out of the rest of a foreign drag.
                    // The -1 markers keep ACTION_DRAG_ENDED from saving a position.
                    if (!ToolbarView.this.equals(e.getLocalState())) {
                        touchX = -1;
                        touchY = -1;
                        return false;
                    }
                    dragging = true;
                    invalidate();
                    return true;

                // The drag ends whether or not anything was dropped, and the overlay is redrawn
                // without the region.
                case DragEvent.ACTION_DRAG_ENDED:
                    dragging = false;
                    invalidate();
                    if (touchX < 0 && touchY < 0) {
                        return true;
                    }

                    // Inverts the restore formula: touchX = 980 with a width of 1080 and an icon
                    // width of 200 gives (980 - 100) / 880 = 1.0.
                    float widthDenom = getWidth() - iconWidth;
                    float newPosH = (touchX - iconWidth / 2.0f) / widthDenom;
                    // The vertical denominator also subtracts bottomMargin, unlike the vertical
                    // formula in refreshRunnable.
                    float heightDenom = getHeight() - iconHeight - bottomMargin;
                    float newPosV = (touchY - iconHeight / 2.0f) / heightDenom;
                    SharedPreferences prefs = PreferenceUtils.getPreferences(getContext());
                    prefs.edit()
                            .putFloat("CONTROL_PANEL_ICON_POSITION_HORIZONTAL", newPosH)
                            .putFloat("CONTROL_PANEL_ICON_POSITION_VERTICAL", newPosV)
                            .apply();
                    // The visibility callback is posted so it reads the root's Y after the new
                    // layout params take effect; a Y below 5 is reported as not visible.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onVisibilityChanged(ToolbarView.this,
                                    !(binding.getRoot().getY() < 5));
                        }
                    });
                    return true;

                // Each move snaps the icon into the region and repositions the toolbar live,
                // remembering the snapped centre for the save at drag end.
                case DragEvent.ACTION_DRAG_LOCATION:
                    Rect drawRect = iconRect((int) e.getX(), (int) e.getY());
                    dropRegion.moveInside(drawRect);
                    if (positionListener != null) {
                        positionListener.onPositionChanged(drawRect.centerX(), drawRect.centerY());
                    }
                    touchX = drawRect.centerX();
                    touchY = drawRect.centerY();
                    return true;

                default:
                    break;
            }
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The region is painted only during a drag, one rectangle per sub-rectangle of the
            // union.
            if (dragging) {
                RegionIterator iterator = new RegionIterator(dropRegion);
                while (iterator.next(tempRect)) {
                    canvas.drawRect(tempRect, paint);
                }
            }
            super.onDraw(canvas);
        }

        /**
         * A new overlay size changes both the drop strips and the pixel position of the saved
         * fractions, so they are recomputed.
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            refresh();
            super.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * Fades the compact button as quality rises: 0 or below gives 1.0, 40 gives 0.6 * 0.9 + 0.1 =
     * 0.64, and 100 gives 0.1.
     */
    private void updateAlpha() {
        int quality = toolbarState.getQuality();
        float alpha = 1.0f;
        if (quality > 0) {
            alpha = (100 - quality) * 0.9f / 100 + 0.1f;
            alpha = alpha > 1f ? 1f : alpha;
        }
        compactBinding.button.setAlpha(alpha);
    }

    /**
     * Width used for the open toolbar: 70% of the shorter side on tablets, 70% of the width on
     * landscape phones, and the drag view's width less 32 dp on portrait phones.
     */
    private int getToolbarWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        boolean isTablet = ViewUtil.isTabletDevice(this.context);
        // For example a 1600 by 2560 tablet gets 1120 pixels and a 2400 by 1080 phone gets 1680.
        if (isTablet) {
            // Tablet
            return (int) (Math.min(dm.heightPixels, dm.widthPixels) * 0.7);
        } else {
            if (dm.widthPixels > dm.heightPixels) {
                return (int) (dm.widthPixels * 0.7);
            } else {
                return dragView.getWidth() - ViewUtil.dpToPxRounded(this.context, 32);
            }
        }
    }

    /**
     * Returns null for a class whose item was not created, such as an optional panel whose key
     * state is empty.
     */
    private ToolbarItem getPopup(String name) {
        return popups.get(name);
    }

    /**
     * Order matters: both roots and the drag view are added before createPopups wires the buttons,
     * and the initial show or collapse runs before the status observers are registered.
     */
    @SuppressLint("SwitchIntDef")
    public ToolbarView(
            final Context context,
            RelativeLayout container,
            Handler handler,
            int type,
            boolean isAudioEnabled,
            ServerBean serverBean,
            TrackpadPreferences trackpadPreferences,
            @NonNull ToolbarStates sessionState,
            @NonNull ToolbarState2 toolbarState,
            CmdChannel          listener,
            SessionInputListener     inputListener,
            ToolbarStateSource toolbarStateSource) {
        this.context = context;
        this.container = container;
        this.handler = handler;
        this.popups = new HashMap<>();
        this.toolbarState = toolbarState;
        this.deviceType = type;

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.binding = ToolbarBinding.inflate(inflater, null, false);
        // Each size change of the toolbar root becomes the drag view's icon size, which triggers a
        // refresh with the new dimensions.
        this.binding.getRoot().setOnSizeChangeListener(new SizeObserverableLinearLayout.OnSizeChangeListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                ToolbarView.this.dragView.setIconSize(w, h);
            }
        });
        // Generic motion and touch events on the toolbar root are consumed, so they don't reach
        // the views behind it.
        this.binding.getRoot().setOnGenericMotionListener((v, e) -> true);
        this.binding.getRoot().setOnTouchListener(this);

        this.compactBinding = NotificationIntents.inflate(inflater, null, false);

        // A detached toolbar is not added to the container; otherwise both roots are attached
        // along the container's bottom.
        if (!serverBean.isToolbarDetached()) {
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            container.addView(this.binding.getRoot(), lp1);
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            container.addView(this.compactBinding.getRoot(), lp2);
        }

        // The compact button reopens the full toolbar and starts hidden until a collapse shows it.
        compactBinding.button.setOnClickListener(v -> showToolbar());
        compactBinding.getRoot().setVisibility(View.GONE);

        // The overlay is added after both roots, so in the container's child order it comes last.
        dragView = new DraggableIconView(context);
        dragView.setPositionListener(layoutUpdater);
        container.addView(dragView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.sessionState = sessionState;
        final ToolbarStatus.ToolbarStatusBuilder builder = new ToolbarStatus.ToolbarStatusBuilder();
        builder.setAudioEnabled(isAudioEnabled)
                .setHidden(serverBean.isOptionEnabled(14))
                .setCompact(serverBean.isCompact())
                .setLocked(serverBean.isLocked())
                .setFloating(FeatureViewModel.getInstance().getFeatureSet().hasAllTeamPermission(18))
                .setFileTransferAllowed(serverBean.hasFileTransferPermission())
                .setControlAllowed(serverBean.isControlSupported())
                .setAdmin(serverBean.isSuperuser());
        // The pointer-visible flag is read from object-state slot 0, the slot update() later
        // writes from SessionFlags.isBlocked().
        this.toolbarParams = builder.setServerType(type)
                .setPointerVisible((Boolean) sessionState.getObjectState().get(0))
                .build();

        createPopups(serverBean, type, trackpadPreferences, sessionState, toolbarParams, listener, inputListener, toolbarStateSource);
        this.bottomMargins.clear();

        // The stored expanded flag opens the toolbar; otherwise isExpanded() runs its collapse
        // logic.
        if (this.toolbarState.isExpanded()) {
            showToolbar();
        } else {
            isExpanded();
        }

        // statusValues is assigned before the observer is registered, since statusObserver reads
        // it on every notification.
        this.statusValues = sessionState.getTenKeyIntState();
        this.statusValues.asObservable().addObserver(this.statusObserver);

        sessionState.getObjectState().asObservable().addObserver((o, arg) -> {
            // Refresh the divider background whenever status 9 changes
            if (arg != null && o instanceof ToolbarStates.ObjectState) {
                int index = (int)arg;
                if (index == 9) {
                    // Status 8 and 9 pick their own divider background and any other value gets
                    // the default; posting to the divider runs the change on its UI thread.
                    int status = (int) sessionState.getObjectState().get(index);
                    logger.trace("status:{}", status);
                    switch (status) {
                        case 8:
                            binding. divider.post(() -> binding.divider.setBackgroundResource(R.drawable._toolbar3_bg_f));
                            break;
                        case 9:
                            binding. divider.post(() -> binding.divider.setBackgroundResource(R.drawable._toolbar3_bg_g));
                            break;
                        default:
                            binding. divider.post(() -> binding.divider.setBackgroundResource(R.drawable._toolbar3_bg_n));
                            break;
                    }
                }
            }
        });
    }

    /**
     * Creates each toolbar item, binds it as the click listener of its button and registers it in
     * popups under its class's simple name.
     */
    private void createPopups(
            ServerBean serverBean,
            int type,
            TrackpadPreferences trackpadPreferences,
            @NonNull ToolbarStates sessionState,
            @NonNull ToolbarModel toolbarParams,
            CmdChannel listener,
            SessionInputListener inputListener,
            @Nullable ToolbarStateSource toolbarStateSource) {
        // With no state source, every observed value stays null and the items are built without
        // it.
        final ToolbarRequests.ObservableValue screenCapture = (toolbarStateSource != null) ? toolbarStateSource.observeMenu() : null;
        final ToolbarRequests.ObservableValue screenRecording = (toolbarStateSource != null) ? toolbarStateSource.observeRecording() : null;
        ToolbarItem item = new ToolbarPanel4(container, this.binding.actionNine,
                this.handler, popupListener,
                this.toolbarState, sessionState.getSixKeyIntState(), toolbarParams,
                (serverBean != null) ? serverBean.getName() : "", listener, screenCapture, screenRecording);
        this.binding.actionNine.setOnClickListener((View.OnClickListener) item);
        this.popups.put(ToolbarPanel4.class.getSimpleName(), item);

        // The options item and ToolbarPanel3 are created only when their key state has entries;
        // otherwise their buttons are hidden and getPopup returns null for them.
        if (sessionState.getSevenKeyIntState().isEmpty()) {
            this.binding.actionSix.setVisibility(View.GONE);
        } else {
            ToolbarRequests.ObservableValue muteState = (toolbarStateSource != null) ? toolbarStateSource.observeMuted() : null;
            item = new OptionsToolbarItem(container, binding.actionSix,
                    handler, popupListener, toolbarState, sessionState.getSevenKeyIntState(),
                    muteState);
            this.binding.actionSix.setVisibility(View.VISIBLE);
            this.binding.actionSix.setOnClickListener((View.OnClickListener) item);
            this.popups.put(OptionsToolbarItem.class.getSimpleName(), item);
        }

        ToolbarRequests.ObservableValue qualityValue = (toolbarStateSource != null) ? toolbarStateSource.observeQuality() : null;
        ToolbarRequests.ObservableValue networkValue = (toolbarStateSource != null) ? toolbarStateSource.observeNetwork() : null;
        ToolbarRequests.ObservableValue elapsedValue = (toolbarStateSource != null) ? toolbarStateSource.observeElapsed() : null;
        // SessionToolbarView receives the popups map itself, not a copy, so it can reach the other
        // items.
        item = new SessionToolbarView(container, binding.actionTen, handler,
                popupListener, this.popups, toolbarState, sessionState.getFiveKeyIntState(),
                qualityValue, networkValue, elapsedValue);
        this.binding.actionTen.setOnClickListener((View.OnClickListener) item);
        this.popups.put(SessionToolbarView.class.getSimpleName(), item);

        if (sessionState.getNineKeyIntState().isEmpty()) {
            this.binding.actionSeven.setVisibility(View.GONE);
        } else {
            final ToolbarRequests.ObservableValue screenDisplayAdapter = (toolbarStateSource != null) ? toolbarStateSource.observeDisplay() : null;
            final ToolbarRequests.ObservableValue srsSecurityValue = (toolbarStateSource != null) ? toolbarStateSource.observeSecurity() : null;
            item = new ToolbarPanel3(container, this.binding.actionSeven, handler,
                    popupListener, trackpadPreferences, toolbarState, sessionState.getNineKeyIntState(),
                    screenCapture, screenDisplayAdapter, srsSecurityValue);
            this.binding.actionSeven.setOnClickListener((View.OnClickListener) item);
            this.popups.put(ToolbarPanel3.class.getSimpleName(), item);
        }

        final ToolbarRequests.ObservableValue zoomValue = (toolbarStateSource != null) ? toolbarStateSource.observeZoom() : null;
        final ToolbarRequests.ObservableValue cursorValue = (toolbarStateSource != null) ? toolbarStateSource.observeCursor() : null;
        final ToolbarRequests.ObservableValue sessionInfoValue = (toolbarStateSource != null) ? toolbarStateSource.observeSessionInfo() : null;
        final ToolbarRequests.ObservableValue fpsValue = (toolbarStateSource != null) ? toolbarStateSource.observeFps() : null;
        final ToolbarRequests.ObservableValue clipboardValue = (toolbarStateSource != null) ? toolbarStateSource.observeClipboard() : null;
        final ToolbarRequests.ObservableValue timelineValue = (toolbarStateSource != null) ? toolbarStateSource.observeTimeline() : null;
        item = new RemoteToolbarView(container, binding.badgeFrame, handler,
                popupListener, toolbarState, sessionState.getSixteenKeyIntState(),
                inputListener, zoomValue, cursorValue, sessionInfoValue, fpsValue,
                clipboardValue, timelineValue);
        binding.badgeFrame.setOnClickListener((View.OnClickListener) item);
        this.popups.put(RemoteToolbarView.class.getSimpleName(), item);

        // actionEight and actionFive also start a drag on long click, subject to the collapsed
        // check in longClickListener.
        binding.actionEight.setOnLongClickListener(this.longClickListener);
        // observeMenu also feeds screenCapture above; here it drives the ToolbarButton as an
        // observer.
        final ToolbarRequests.ObservableValue menuState = (toolbarStateSource != null) ? toolbarStateSource.observeMenu() : null;
        item = new ToolbarButton(binding.actionEight, handler, popupListener);
        if (menuState != null) {
            menuState.addObserver((ToolbarButton) item);
        }
        binding.actionEight.setOnClickListener((View.OnClickListener) item);
        this.popups.put(ToolbarButton.class.getSimpleName(), item);

        binding.actionFive.setOnLongClickListener(this.longClickListener);
        item = new ClickNotifyItem(binding.actionFive, handler, popupListener);
        binding.actionFive.setOnClickListener((View.OnClickListener) item);
        this.popups.put(ClickNotifyItem.class.getSimpleName(), item);
        binding.divider.setEnabled(false);

        // These four items are built on actionFive but registered as click listeners of actionTwo,
        // actionFour, actionOne and actionThree.
        item = new SecondaryActionItem(binding.actionFive, handler, popupListener);
        binding.actionTwo.setOnClickListener((View.OnClickListener) item);
        this.popups.put(SecondaryActionItem.class.getSimpleName(), item);

        item = new TertiaryActionItem(binding.actionFive, handler, popupListener);
        binding.actionFour.setOnClickListener((View.OnClickListener) item);
        this.popups.put(TertiaryActionItem.class.getSimpleName(), item);

        item = new PrimaryActionItem(binding.actionFive, handler, popupListener);
        binding.actionOne.setOnClickListener((View.OnClickListener) item);
        this.popups.put(PrimaryActionItem.class.getSimpleName(), item);

        item = new ToggleItem(binding.actionFive, handler, popupListener);
        binding.actionThree.setOnClickListener((View.OnClickListener) item);
        this.popups.put(ToggleItem.class.getSimpleName(), item);
    }

    /**
     * Closes popups or collapses the toolbar for a touch-down outside them; offset is subtracted
     * from Y only when testing against the popup panel.
     */
    public void dismissOnTouch(MotionEvent e, int offset) {
        if (e != null && e.getAction() == MotionEvent.ACTION_DOWN) {
            View root = binding.getRoot();
            // The popup panel is looked up by id in the container, so this branch runs only while
            // such a panel is attached.
            View popupMenu = container.findViewById(R.id.toolbar_panel);
            if (popupMenu != null) {
                // A touch counts as inside when it lies within the panel horizontally and within
                // the combined vertical span of the panel and the toolbar root; edges count as
                // outside.
                boolean insidePopup = (e.getX() > popupMenu.getLeft() && e.getX() < popupMenu.getRight()) &&
                        ((e.getY() - offset) > Math.min(popupMenu.getTop(), root.getTop())
                                && (e.getY() - offset) < Math.max(popupMenu.getBottom(), root.getBottom()));
                // A touch outside that area only closes the open popup and stops there, without
                // collapsing the toolbar.
                if (!insidePopup) {
                    logger.trace("out-of popup menu, remove the previous popup toolbar");
                    if (currentPopup != null) {
                        currentPopup.dismiss();
                    }
                    return;
                }
            }
            // Only touches outside the toolbar root can collapse it.
            boolean insideToolbar = (e.getX() > root.getLeft() && e.getX() < root.getRight())
                    && ((e.getY() > root.getTop() && e.getY() < root.getBottom()));
            if (!insideToolbar) {
                // A touch on the popup panel itself keeps the toolbar open.
                if (popupMenu != null && (e.getX() > popupMenu.getLeft()
                        && e.getX() < popupMenu.getRight())
                        && ((e.getY() - offset) > popupMenu.getTop()
                        && (e.getY() - offset) < popupMenu.getBottom())) {
                    return;
                }
                // Called for its collapse effect; the returned value is not used here.
                isExpanded();
            }
        }
    }

    /**
     * Dismisses every registered item, whether or not it is showing.
     */
    public void dismissAll() {
        for (ToolbarItem item : popups.values()) {
            item.dismiss();
        }
    }

    /**
     * Simulates a click on actionThree, which runs the ToggleItem bound to it.
     */
    public void clickMenuButton() {
        binding.actionThree.performClick();
    }

    @Override
    public void updatePermission(@Nullable PermissionResource.PermissionStatus status) {
        // A null status is ignored. Each handled case assumes an ToggleItem was registered in
        // createPopups().
        if (status == null) {
            return;
        }
        // GRANT only checks the toggle and leaves the button image as it is; both denial states
        // uncheck it and show the disabled icon.
        switch (status) {
            case GRANT:
                ((ToggleItem) getPopup(ToggleItem.class.getSimpleName()))
                        .setChecked(true);
                return;
            case DENY:
                ((ToggleItem) getPopup(ToggleItem.class.getSimpleName()))
                        .setChecked(false);
                binding.actionThree.setImageResource(R.drawable.ic_permission_disable);
                return;
            case DENY_NEVER_ASK:
                ((ToggleItem) getPopup(ToggleItem.class.getSimpleName()))
                        .setChecked(false);
                binding.actionThree.setImageResource(R.drawable.ic_permission_disable);
                return;
            default:
                //ignore other values
                break;
        }
    }

    /**
     * Left empty: showing and hiding go through showToolbar, isExpanded and toggle.
     */
    @Override
    public void setShown(boolean shown) {
    }

    @Override
    public void show() {
    }

    /**
     * Single visibility listener; a later addVisibilityListener call replaces it.
     */
    private VisibilityListener listener;

    @Override
    public void addVisibilityListener(VisibilityListener listener) {
        this.listener = listener;
        // Reports the current visibility once after registration, posted so the root has been laid
        // out; a root Y below 5 counts as not visible.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                ToolbarView.this.listener.onVisibilityChanged(ToolbarView.this,
                        !(binding.getRoot().getY() < 5));
            }
        });
    }

    @Override
    public void reset() {
    }

    /**
     * Offsets are recorded only while the toolbar is collapsed; the values are summed into
     * bottomMargin, so ids reporting 100 and 50 give 150.
     */
    @Override
    public void setOffset(int viewId, int offset) {
        // SparseIntArray.get returns 0 for an unknown id, so a first offset of 0 is not stored and
        // causes no refresh.
        if (!toolbarState.isExpanded() && bottomMargins.get(viewId) != offset) {
            logger.trace("set bottomMargin id:{}, value:{}", viewId, offset);
            bottomMargins.put(viewId, offset);
            int value = 0;
            for (int i = 0; i < bottomMargins.size(); i++) {
                value += bottomMargins.get(bottomMargins.keyAt(i));
            }
            bottomMargin = value;
            dragView.refresh();
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        for (ToolbarItem item : popups.values()) {
            item.restoreState(savedInstanceState);
        }
    }

    /**
     * Height of the full toolbar root, 0 until it is laid out.
     */
    @Override
    public int getHeight() {
        return this.binding.getRoot().getHeight();
    }

    /**
     * Collapses the toolbar one step per call and returns true only when the right frame was
     * showing and got handled.
     */
    @Override
    public boolean isExpanded() {
        // A toolbar marked expanded in the shared state is left alone.
        if (this.toolbarState.isExpanded()) {
            return false;
        }
        // An open ToolbarPanel2 is closed first, and the call ends there; the toolbar itself
        // collapses on a later call.
        for (ToolbarItem item : this.popups.values()) {
            if (item instanceof ToolbarPanel2 && ((ToolbarPanel2) item).isShowing()) {
                item.dismiss();
                dragView.refresh();
                return false;
            }
        }

        final boolean enabled = this.toolbarState.isEnabled();
        final boolean overlay = this.binding.rightFrame.isShown();
        // An enabled state swaps the content for the compact button. A disabled one hides the
        // right frame and restores ClickNotifyItem: a launcher icon for state 12/13 devices, or
        // visible otherwise.
        if (overlay) {
            if (enabled) {
                compactBinding.getRoot().setVisibility(View.VISIBLE);
                updateAlpha();
                binding.contentRoot.setVisibility(View.INVISIBLE);
            } else {
                compactBinding.getRoot().setVisibility(View.GONE);
                final ToolbarItem item = getPopup(ClickNotifyItem.class.getSimpleName());
                if (item != null) {
                    if (StatusCodes.isState12Or13(this.deviceType)) {
                        item.setIconResource(R.drawable.ic_gotolauncher);
                        binding.logo.setVisibility(View.GONE);
                    } else {
                        item.setVisibilityDeferred(View.VISIBLE);
                    }
                }
                binding.rightFrame.setVisibility(View.GONE);

            }
            dragView.refresh();
            // The drag view is refreshed because the toolbar's size and layout changed.
            return true;

        } else if (enabled) {
            // With the right frame not showing, an enabled state still swaps in the compact
            // button.
            compactBinding.getRoot().setVisibility(View.VISIBLE);
            updateAlpha();
            binding.contentRoot.setVisibility(View.INVISIBLE);
        }
        return false;
    }

    @Override
    public void saveState(Bundle bundle) {
        for (ToolbarItem item : popups.values()) {
            item.saveState(bundle);
        }
    }

    /**
     * Consumes every touch on the toolbar root; the log call carries no message.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        logger.trace("");
        return true;
    }

    /**
     * Wraps the session's key listener so the Menu key toggles the toolbar before other keys reach
     * impl.
     */
    @Override
    public View.OnKeyListener wrapKeyListener(View.OnKeyListener impl) {
        return new MenuKeyListener(impl);
    }

    /**
     * Uses the right frame's visibility, not the stored expanded flag, to choose between
     * collapsing and opening.
     */
    @Override
    public void toggle() {
        if (this.binding.rightFrame.isShown()) {
            isExpanded();
        } else {
            showToolbar();
        }
    }

    /**
     * Starts a system drag of the toolbar root with an empty plain-text clip; passing this as
     * local state is what DraggableIconView checks to accept the drag.
     */
    public void startDrag() {
        ClipData.Item item = new ClipData.Item("");
        ClipData data = new ClipData("",
                new String[]{"text/plain"}, item);
        int versionCode = android.os.Build.VERSION.SDK_INT;
        // startDragAndDrop exists from API 24; older devices use the deprecated startDrag with the
        // same arguments.
        if (versionCode >= android.os.Build.VERSION_CODES.N) {
            binding.getRoot().startDragAndDrop(data,
                    new View.DragShadowBuilder(binding.getRoot()),
                    this, View.DRAG_FLAG_GLOBAL);
        } else {
            binding.getRoot().startDrag(data,
                    new View.DragShadowBuilder(binding.getRoot()),
                    this, View.DRAG_FLAG_GLOBAL);
        }
    }

    /**
     * The lock is shown as the activated state of actionEight.
     */
    @Override
    public void setLocked(boolean locked) {
        if (binding != null) {
            binding.actionEight.setActivated(locked);
        }
    }

    /**
     * Receives an icon centre in overlay pixels, or (-1, -1) for no position.
     */
    public interface PositionListener {
        void onPositionChanged(int x, int y);
    }

    /**
     * Key listener that intercepts the Menu key and forwards all other keys to the wrapped
     * listener.
     */
    private class MenuKeyListener extends DelegatingKeyListener {
        public MenuKeyListener(View.OnKeyListener impl) {
            super(impl);
        }

        public MenuKeyListener() {
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch (keyCode) {
                // Both down and up are consumed, but only the up toggles, so one press toggles
                // once.
                case KeyEvent.KEYCODE_MENU:
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        toggle();
                    }
                    // Eat all Menu key events
                    return true;
                default:
                    return super.onKey(v, keyCode, event);
            }
        }
    }

    /**
     * Routes each observed session object by its type; TransferChatState is ignored and unmatched
     * types do nothing.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof TransferChatState) {
            return;
        } else if (observable instanceof SessionFlags) {
            // Copies session flags into object-state slots 0, 3, 4, 5 and 14; a slot 0 change also
            // reaches the pointer-visible value of toolbarParams.
            final SessionFlags flags = (SessionFlags) observable;
            sessionState.getObjectState().set(0, flags.isBlocked());
            sessionState.getObjectState().set(3, flags.isAudioEnabled());
            sessionState.getObjectState().set(4, flags.isKeyboardEnabled());
            sessionState.getObjectState().set(5, flags.isHidden());
            sessionState.getObjectState().set(14, flags.getOrientation());
            // The navigation item is updated only if it was registered; recording and visibility
            // go to it directly.
            toolbarParams.getSessionState().setPointerVisibleValue(flags.isBlocked());
            final RemoteToolbarView navView = (RemoteToolbarView) getPopup(
                    RemoteToolbarView.class.getSimpleName());
            if (navView != null) {
                navView.postCheckedState(flags.isRecording());
                navView.setPrimaryEnabled(flags.isVisible());
            }
        } else if (observable instanceof ViewState) {
            // The view state goes only to the shared session state of toolbarParams, not to any
            // item directly.
            final ViewState view = (ViewState) observable;
            toolbarParams.getSessionState().setHighlightedDirty(view.isConnected());
            toolbarParams.getSessionState().setLevelValue(view.getZoomLevel());
            toolbarParams.getSessionState().setPinned(view.isPaused());
            return;
        } else if (observable instanceof SessionMessage.DisplayListHolder) {
            // The display list is passed on only when SessionToolbarView exists.
            List<SessionMessage.DisplayMonitorBean> list = ((SessionMessage.DisplayListHolder) observable).getDisplays();
            final SessionToolbarView sessionToolbarView = (SessionToolbarView) getPopup(
                    SessionToolbarView.class.getSimpleName());
            if (sessionToolbarView != null) {
                sessionToolbarView.setMonitorList(list);
            }
            return;
        } else if (observable instanceof SessionMessage.SrsSettingsHolder) {
            // Null settings or a null policy turn the flags for slots 16 to 20 false.
            SrsSettingsBean settings = ((SessionMessage.SrsSettingsHolder) observable).getSettings();
            SrsSettingsBean.PolicyControl policy = (settings != null) ? settings.getPolicyControl() : null;
            // Slots 16 and 17 hold the policy's Boolean values, where null counts as false.
            sessionState.getObjectState().set(16, (policy != null && Boolean.TRUE.equals(policy.getBlankScreen())));
            sessionState.getObjectState().set(17, (policy != null && Boolean.TRUE.equals(policy.getLockInput())));
            // Slots 18 to 20 record only whether each setting is present, not its value.
            sessionState.getObjectState().set(18, (settings != null && settings.getBlankScreen() != null));
            sessionState.getObjectState().set(19, (settings != null && settings.getLockInput() != null));
            sessionState.getObjectState().set(20, (settings != null && settings.getShowCursor() != null));
            return;
        } else if (observable instanceof SessionMessage.SessionsInfoHolder) {
            // Session credentials reach ToolbarPanel4 only when both the item and the info exist.
            SessionMessage.SessionsInfoBean info = ((SessionMessage.SessionsInfoHolder) observable).getSessionsInfo();
            final ToolbarPanel4 panel4 = (ToolbarPanel4) getPopup(
                    ToolbarPanel4.class.getSimpleName());
            if (panel4 != null && info != null) {
                panel4.setCredentials(info.sessions);
            }
        }
    }

    /**
     * Root of the full toolbar only; the compact root and the drag overlay are separate views.
     */
    public View getView() {
        return binding.getRoot();
    }

    /**
     * Opens the full toolbar: hides the compact button, shows the content and the right frame and
     * moves focus to actionNine.
     */
    public void showToolbar() {
        logger.trace("");
        compactBinding.getRoot().setVisibility(View.GONE);
        binding.contentRoot.setVisibility(View.VISIBLE);
        binding.actionNine.requestFocus();

        // Mirrors the collapse branch of isExpanded: state 12/13 devices get a back icon and the
        // logo, others hide ClickNotifyItem.
        final ToolbarItem iconFive = getPopup(ClickNotifyItem.class.getSimpleName());
        if (iconFive != null) {
            if (StatusCodes.isState12Or13(deviceType)) {
                iconFive.setIconResource(R.drawable.ic_back);
                binding.logo.setVisibility(View.VISIBLE);
            } else {
                iconFive.setVisibilityDeferred(View.GONE);
            }
        }
        binding.rightFrame.setVisibility(View.VISIBLE);
        // Raises the whole container within its parent so the opened toolbar draws above sibling
        // views.
        container.bringToFront();
        // Refresh recomputes the drop region and re-places the toolbar now that the right frame is
        // visible.
        dragView.refresh();
    }
}
