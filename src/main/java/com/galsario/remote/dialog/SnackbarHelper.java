package com.galsario.remote.dialog;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.Snackbar;
import com.galsario.remote.utils.ViewUtil;

import resources.AppResourceIds;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnackbarHelper {

    private static Logger logger = LoggerFactory.getLogger("ST-Snackbar");

    /**
     * show the snackbar view with the given view and the anchor view. In landscape mode the left
     * margin is set to the negative navigation bar height. The snackbar content is inflated from
     * a layout resource.
     *
     * @param view          The given parent view.
     * @param anchorView    The given anchor view.
     * @param isLandscape   The boolean value to describe the screen is landscape or not.
     */
    public static void showSnackbar(View view, View anchorView, boolean isLandscape) {
        // The placeholder text is never seen. Its default child view is hidden below and the
        // snackbar_tip layout is added instead.
        final Snackbar snackbar = Snackbar.D0(view, "text", Snackbar.LENGTH_INDEFINITE);
        snackbar.d0(anchorView);
        snackbar.f0(1);
        Snackbar.SnackbarLayout snackLayout = (Snackbar.SnackbarLayout) snackbar.M();

        // The transparent background lets the custom layout supply the whole look.
        snackLayout.setBackgroundColor(Color.TRANSPARENT);

        if (snackLayout.getChildAt(0) != null) {
            snackLayout.getChildAt(0).setVisibility(View.GONE);
        }
        LayoutInflater mInflater = LayoutInflater.from(snackLayout.getContext());
        View snackView = mInflater.inflate(AppResourceIds.Layouts.snackbar_tip, null);
        snackLayout.addView(snackView);

        if (isLandscape) {
            // Assumes the snackbar layout uses margin layout params.
            ViewGroup.MarginLayoutParams messageParams = (ViewGroup.MarginLayoutParams) snackLayout.getLayoutParams();
            messageParams.leftMargin = -ViewUtil.getNavigationBarHeight(view.getContext());
            logger.trace("margin:{}, {}", messageParams.leftMargin, messageParams.rightMargin);
        }

        // LENGTH_INDEFINITE keeps the snackbar up until the m0 call posted 3000 ms later.
        view.postDelayed(snackbar::m0, 3000L);
    }
}
