/*
 * Turns a toolbar button into a toggle for a panel view placed in a shared container beside the
 * view with id toolbar. A tap calls show or dismiss depending on isShowing. show notifies the
 * callback, sends message 112, gets a view from the subclass through createView, adds it and calls
 * onShown. dismiss notifies the callback, removes the panel and calls onHidden. Both set the
 * anchor's activated state and the shown flag, which isShowing combines with the panel's presence
 * in the container.
 */
package com.galsario.remote.session.toolbar;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.utils.ViewUtil;

public abstract class ToolbarPanel2 extends ToolbarItem {
    protected final ViewGroup container;
    @NonNull
    protected final ToolbarState2 settings;
    /**
     * Three quarters of the shorter display side, fixed at construction: a 1080x2340 display gives
     * 810 px.
     */
    private final int panelWidth;
    private boolean shown = false;

    public ToolbarPanel2(
            @NonNull ViewGroup container,
            View anchor,
            Handler handler,
            ButtonCallback listener,
            @NonNull ToolbarState2 settings
    ) {
        super(anchor, handler, listener);
        this.container = container;
        this.settings = settings;
        this.panelWidth = computeSize(getContext());
    }

    private void removePanel() {
        // Finds the panel by R.id.toolbar_panel, so the view returned by createView must carry
        // that id; onHidden runs even when nothing was found.
        View item = container.findViewById(R.id.toolbar_panel);
        if (item != null) {
            container.removeView(item);
        }
        onHidden();
    }

    private int computeHeight(Context context) {
        return ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getHeight() * 3 / 4;
    }

    private int computeSize(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.heightPixels, metrics.widthPixels) * 3 / 4;
    }

    @Override
    protected final void dismiss() {
        super.dismiss();
        removePanel();
        View anchor = getView();
        if (anchor != null) {
            anchor.setActivated(false);
        }
        shown = false;
    }

    @Override
    protected final void show() {
        super.show();
        handler.sendEmptyMessage(112);
        // When top is true, the panel aligns with the toolbar's top edge and is pushed down by the
        // toolbar's height. When false, the panel aligns with the toolbar's bottom edge and is
        // lifted by that height.
        addPanel(!settings.isLocked());
        View anchor = getView();
        if (anchor != null) {
            anchor.setActivated(true);
        }
        shown = true;
    }

    protected final void addPanel(boolean top) {
        View item = container.findViewById(R.id.toolbar_panel);
        View view = createView();
        if (view != null) {
            // Measures unconstrained, then lays out at panelWidth, so the view's height is known
            // before the layout params are chosen.
            view.measure(0, 0);
            view.layout(0, 0, panelWidth, view.getMeasuredHeight());

            // When a panel is already present, the new one takes the larger of the two heights;
            // otherwise height stays 0 and WRAP_CONTENT is used.
            int height = 0;
            if (item != null) {
                height = Math.max(item.getHeight(), view.getHeight());
            }

            RelativeLayout.LayoutParams layoutParams;
            // Tablets get the fixed panelWidth, while other devices match the parent's width.
            if (ViewUtil.isTabletDevice(getContext())) {
                layoutParams = new RelativeLayout.LayoutParams(panelWidth, height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height);
            } else {
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height);
            }
            layoutParams.addRule(top ? RelativeLayout.ALIGN_TOP : RelativeLayout.ALIGN_BOTTOM, R.id.toolbar);
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.toolbar);
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.toolbar);
            layoutParams.addRule(RelativeLayout.ALIGN_START, R.id.toolbar);
            layoutParams.addRule(RelativeLayout.ALIGN_END, R.id.toolbar);
            if (top) {
                layoutParams.topMargin = container.findViewById(R.id.toolbar).getHeight();
                layoutParams.bottomMargin = ViewUtil.dpToPxRounded(view.getContext(), 24);
            } else {
                layoutParams.bottomMargin = container.findViewById(R.id.toolbar).getHeight();
                layoutParams.topMargin = ViewUtil.dpToPxRounded(view.getContext(), 24);
            }
            container.addView(view, layoutParams);
            // Consumes every generic motion event on the panel so that none reaches the views
            // beneath it.
            view.setOnGenericMotionListener((v, event) -> true);
            // Runs only after the view is in the container, and not at all when createView returns
            // null.
            onShown();
        }
    }

    @Override
    public final void onClick(View v) {
        log.trace("this:{}", this);
        // The callback's onItemClick runs before the panel is toggled.
        super.onClick(v);
        if (isShowing()) {
            dismiss();
        } else {
            show();
        }
    }

    /**
     * True only when the panel view is in the container and show has run without a later dismiss.
     */
    protected final synchronized boolean isShowing() {
        return container.findViewById(R.id.toolbar_panel) != null && shown;
    }

    protected abstract View createView();

    protected void onShown() {
    }

    protected void onHidden() {
    }
}
