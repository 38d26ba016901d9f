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
        final Snackbar snackbar = Snackbar.make(view, "text", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAnchorView(anchorView);
        snackbar.setAnimationMode(1);
        Snackbar.SnackbarLayout snackLayout = (Snackbar.SnackbarLayout) snackbar.getView();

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

        // Shown 3000 ms later; LENGTH_INDEFINITE then keeps it up.
        view.postDelayed(snackbar::show, 3000L);
    }
}
