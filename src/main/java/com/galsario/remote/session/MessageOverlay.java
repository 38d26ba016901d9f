/*
 * Shows a text message in a banner pinned to the top-left of a container view. attachView must run
 * first: it creates the TextView and adds it hidden. Until then showMessage and hideMessage do
 * nothing, because both check the view for null. After that, showMessage makes the banner visible
 * with new text and hideMessage removes it from layout with GONE.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsario.remote.utils.ResourceUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.pad.v2.R;

public class MessageOverlay {
    private static final Logger LOGGER = LoggerFactory.getLogger("ST-View");
    private TextView messageView;

    public void hideMessage() {
        if (messageView != null)
            messageView.setVisibility(View.GONE);
    }

    /**
     * Each call creates and adds a new TextView. From then on, showMessage and hideMessage act
     * only on the latest one.
     */
    public void attachView(Context ctx, ViewGroup v) {
        messageView = new TextView(ctx);
        messageView.setBackgroundResource(R.drawable.message_background);

        // Horizontal padding is 10 dp and vertical padding 20 dp, both converted to whole pixels
        // for the screen density.
        int defaultPadding = ResourceUtils.dpToPxRounded(ctx, 10);
        int padding = ResourceUtils.dpToPxRounded(ctx, 20);
        messageView.setPadding(defaultPadding, padding, defaultPadding, padding);
        messageView.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
        messageView.setTextColor(Color.WHITE);

        // The banner takes the full width and its content height. The alignment rules assume the
        // container is a RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        v.addView(messageView, params);
        // The banner starts hidden, so attaching it shows nothing until showMessage is called.
        messageView.setVisibility(View.GONE);
    }

    /**
     * The view is made visible before its text is set. Calling this before attachView is a silent
     * no-op.
     */
    public void showMessage(String message) {
        if (messageView != null) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }
}
