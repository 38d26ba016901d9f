package com.galsario.remote.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.galsario.remote.bean.DisplayInfoBean;

/**
 * View and screen helpers; the screen measures are those of ResourceUtils, which this extends.
 */
public class ViewUtil extends ResourceUtils {
    private static volatile boolean multiPane;

    /** Whether the settings screen shows its headers and a page side by side (its fragments pick their layouts by it). */
    public static boolean isMultiPane() {
        return multiPane;
    }

    public static void setMultiPane(boolean value) {
        multiPane = value;
    }

    public static int dpToPx(Context context, int dp) {
        return dpToPxRounded(context, dp);
    }

    public static int pxToDp(DisplayMetrics metrics, int px) {
        return pxToDpFromMetrics(metrics, px);
    }

    public static boolean isTablet(Context context) {
        return isTabletDevice(context);
    }

    public static boolean isLargeScreen(Context context) {
        return DeviceUtils.isLargeScreen(context);
    }

    public static boolean isDarkMode(Context context) {
        return isNightMode(context);
    }

    public static int getScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    /**
     * Gives a platform action bar the theme's primary colour.
     */
    public static void styleActionBar(Activity activity, ActionBar actionBar) {
        actionBar.setBackgroundDrawable(new ColorDrawable(getThemeColor(activity, android.R.attr.colorPrimary)));
    }

    /**
     * Gives an activity's status bar the theme's dark primary colour (the settings screens with a custom title).
     */
    public static void applyWindowStyle(Activity activity) {
        activity.getWindow().setStatusBarColor(getThemeColor(activity, android.R.attr.colorPrimaryDark));
    }

    /**
     * A page of the older tablet settings: opaque in the theme's background over the header list behind it.
     */
    public static void applyViewStyle(View view, Activity activity) {
        view.setBackgroundColor(getThemeColor(activity, android.R.attr.colorBackground));
    }

    public static void setupWindow(Activity activity) {
        applyWindowStyle(activity);
    }

    public static void underline(TextView textView) {
        setUnderline(textView);
    }

    /**
     * Lets a dialog's window draw behind the system bars and hides them.
     */
    public static void setupDecorView(View decorView) {
        setImmersiveMode(decorView);
    }

    /**
     * Whether this device can use the xpad (the on-screen gamepad) pack: every device this version
     * runs on can (the shop offers the pack everywhere).
     */
    public static boolean isXpadSupported() {
        return true;
    }

    public static DisplayInfoBean getDisplayInfo(Display display, Context context) {
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        DisplayInfoBean info = new DisplayInfoBean();
        info.mRawWidthByPix = real.widthPixels;
        info.mRawHeightByPix = real.heightPixels;
        info.mRawWidthByDp = pxToDpFromMetrics(real, real.widthPixels);
        info.mRawHeightByDp = pxToDpFromMetrics(real, real.heightPixels);
        info.mWidthByPix = metrics.widthPixels;
        info.mHeightByPix = metrics.heightPixels;
        info.mWidthByDp = pxToDpFromMetrics(metrics, metrics.widthPixels);
        info.mHeightByDp = pxToDpFromMetrics(metrics, metrics.heightPixels);
        info.mDensity = metrics.density;
        info.mStatusBarHeight = getStatusBarHeight(context);
        info.mOrientation = context.getResources().getConfiguration().orientation;
        return info;
    }
}
