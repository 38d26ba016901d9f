package com.galsario.remote.session.ssh;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.LinearLayout;

/**
 * The root of a terminal screen. On each layout it pads its bottom so that the end of the
 * terminal content stays above the soft keyboard.
 */
public class SSHActivityRootView extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    private SshSessionHost host;
    private final Rect visibleFrame = new Rect();
    private final int[] location = new int[2];

    public SSHActivityRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(SshSessionHost host) {
        this.host = host;
    }

    @Override
    public void onGlobalLayout() {
        if (host == null || !host.isVisible()) {
            return;
        }
        View bottom = host.getContentView();
        getWindowVisibleDisplayFrame(visibleFrame);
        bottom.getLocationOnScreen(location);
        int overlap = location[1] + bottom.getHeight() - visibleFrame.bottom;
        int padding = Math.max(0, getPaddingBottom() + overlap);
        if (visibleFrame.bottom > 0 && padding != getPaddingBottom()) {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), padding);
        }
    }

    /**
     * Keeps the root clear of the system bars at its sides.
     */
    public static class RootInsetsListener implements OnApplyWindowInsetsListener {
        @Override
        public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
            v.setPadding(insets.getSystemWindowInsetLeft(), v.getPaddingTop(),
                    insets.getSystemWindowInsetRight(), v.getPaddingBottom());
            return insets;
        }
    }
}
