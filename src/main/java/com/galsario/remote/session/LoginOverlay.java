/*
 * Shows and removes a login prompt anchored at the bottom center of a caller-supplied container.
 * showLoginView inflates and attaches the view only once, and on later calls only refreshes the
 * account text. removeLoginView detaches the view and forgets it, so the next show inflates a
 * fresh one. The login button runs the optional login listener, enables the command channel, then
 * removes the overlay. The cancel button runs its listener and removes the overlay without
 * touching the channel. Listeners are read when a button is clicked, so the chaining setters can
 * be called any time before that.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.galsario.remote.session.channel.CmdChannel;
import com.galsario.remote.utils.ViewUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sessionui.R;

public class LoginOverlay {

    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    /**
     * Only the login button enables it; nothing here disables it.
     */
    private final CmdChannel channel;

    private View.OnClickListener loginListener;

    private View.OnClickListener cancelListener;

    /**
     * Non-null exactly while the overlay is attached; it is shared by show and remove.
     */
    private View overlayView;

    public LoginOverlay(CmdChannel channel) {
        this.channel = channel;
    }

    @UiThread
    public void removeLoginView(@NonNull ViewGroup container) {
        logger.trace("");

        View view = overlayView;

        // Calling remove before any show, or a second time, does nothing.
        if (view == null) {
            return;
        }
        container.removeView(view);
        // Cleared so the next showLoginView inflates and attaches a new view.
        overlayView = null;
    }

    public LoginOverlay setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public LoginOverlay setLoginListener(View.OnClickListener loginListener) {
        this.loginListener = loginListener;
        return this;
    }

    @UiThread
    public void showLoginView(@NonNull final Context context, @Nullable String account, @NonNull final ViewGroup container) {
        logger.trace("account:{}", account);
        // Reuses an attached view; the buttons and layout parameters are set up only on this first
        // pass.
        if (overlayView == null) {
            // Inflated with a null root, so the layout's own root parameters are not applied; the
            // parameters built below are used instead.
            overlayView = LayoutInflater.from(context).inflate(R.layout.layout_session_overlay_login, null);

            Button login = overlayView.findViewById(R.id.srm_login);
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logger.trace("Login");
                    if (loginListener != null) {
                        loginListener.onClick(v);
                    }
                    // Runs after the login listener, so that listener still sees the channel in
                    // its earlier state.
                    channel.setEnabled(true);
                    // Removes from the container given on the call that inflated the view, even if
                    // later calls pass a different one.
                    removeLoginView(container);
                }
            });

            Button cancel = overlayView.findViewById(R.id.srm_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logger.trace("Cancel");
                    if (cancelListener != null) {
                        cancelListener.onClick(v);
                    }
                    removeLoginView(container);
                }
            });
            // The centering and bottom-alignment rules only act when the container is a
            // RelativeLayout.
            RelativeLayout.LayoutParams lpOverlayView = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The bottom margin comes from 65 dp through ViewUtil.dpToPxRounded.
            lpOverlayView.bottomMargin = ViewUtil.dpToPxRounded(context, 65);
            lpOverlayView.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lpOverlayView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            container.addView(overlayView, lpOverlayView);
        }

        // Runs on every call, so a repeat call with a new account updates the text in place.
        TextView accountView =  overlayView.findViewById(R.id.srm_msg);
        accountView.setText(account);
        // Visibility is only ever set to VISIBLE here; a null or empty account leaves whatever
        // visibility the view already has.
        if (!TextUtils.isEmpty(account)) {
            accountView.setVisibility(View.VISIBLE);
        }
    }

}
