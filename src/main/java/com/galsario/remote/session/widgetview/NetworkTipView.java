/*
 * Shows a hidden, clickable tip banner at the top of a parent view and reports clicks to a
 * TipListener. setStatus records the connection flag and network type. showDelayed stores a
 * QualityEntry and reveals the banner after a delay. A click hides the banner and passes the
 * recorded connected flag to the listener. takePendingInfo hands back the stored entry once and
 * then clears it.
 */
package com.galsario.remote.session.widgetview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galsario.remote.tracking.QualityEntry;
import com.galsario.remote.utils.ResourceUtils;

import app.ui.binding2.ImagePreviewBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkTipView {

    private final ImagePreviewBinding binding;
    private boolean connected;
    private int networkType;
    private Logger logger = LoggerFactory.getLogger("ST-NetTip");
    private final Context context;

    public NetworkTipView(Context context, ViewGroup parent) {
        this.context = context;
        final RelativeLayout.LayoutParams rParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        rParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Margins are given in dp and converted: 24 dp from the top and 8 dp on each side.
        rParam.topMargin = ResourceUtils.dpToPxRounded(context, 24);
        rParam.leftMargin = ResourceUtils.dpToPxRounded(context, 8);
        rParam.rightMargin = ResourceUtils.dpToPxRounded(context, 8);
        binding = ImagePreviewBinding.inflate(LayoutInflater.from(context));
        parent.addView(binding.getRoot(), rParam);

        binding.getRoot().setVisibility(View.GONE);
        binding.getRoot().setOnClickListener(this::onTipClick);
    }


    public void onTipClick(View v) {
        logger.trace("");
        binding.getRoot().setVisibility(View.GONE);
        if (listener != null) {
            // Passes the connected value last given to setStatus; it is false until setStatus is
            // called.
            listener.onTipClicked(connected);
        }
    }


    public void hide() {
        binding.getRoot().setVisibility(View.GONE);
    }

    private TipListener listener;
    private QualityEntry pendingInfo;

    /**
     * One-shot: the first call after showDelayed returns the entry and clears it, so later calls
     * return null until the next showDelayed.
     */
    public QualityEntry takePendingInfo() {
        if (pendingInfo != null) {
            QualityEntry info = pendingInfo;
            pendingInfo = null;
            return info;
        }
        return null;
    }

    public interface TipListener {
        void onTipClicked(boolean fromDisconnect);
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setStatus(boolean connected, int networkType) {
        this.connected = connected;
        this.networkType = networkType;
    }

    public void setListener(TipListener listener) {
        this.listener = listener;
    }

    /**
     * Each call replaces the stored entry. The reveal is posted to the banner's queue, and hide()
     * does not remove it, so a hide before the delay ends is followed by the banner appearing.
     */
    public void showDelayed(long delayMillis, QualityEntry info) {
        pendingInfo = info;
        binding.getRoot().postDelayed(new Runnable() {
            @Override
            public void run() {
                binding.getRoot().setVisibility(View.VISIBLE);
            }
        }, delayMillis);
    }
}
