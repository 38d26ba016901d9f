/*
 * Static helpers for Android UI code: theme color lookup, dp, sp and px conversion, window and
 * screen measurement, platform resource id lookup, dialog window and system UI flag setup, and
 * string formatting for logs. No instance state is kept; every method works only from the Context,
 * View, Dialog or values passed in, plus the running Build version. getViewRects relies on
 * getOrientation, which in turn uses getWindowSize with maximum window metrics.
 * getScreenBreakpoint and isTabletDevice both classify the device by its smallest screen width
 * against the BREAKPOINT constants. Most lookups that can fail fall back to 0 or null instead of
 * throwing.
 */
package com.galsario.remote.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.window.layout.WindowMetrics;
import androidx.window.layout.WindowMetricsCalculator;

import com.galsario.remote.dialog.DialogWindowUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceUtils {
    private final static Logger LOG = LoggerFactory.getLogger("ST-ViewUtil");

    /**
     * Smallest-width thresholds in dp; getScreenBreakpoint maps a device to the largest one it
     * reaches, and isTabletDevice compares against BREAKPOINT_480.
     */
    public static final int BREAKPOINT_0   = 0;
    public static final int BREAKPOINT_320 = 320;
    public static final int BREAKPOINT_480 = 480;
    public static final int BREAKPOINT_600 = 600;
    public static final int BREAKPOINT_720 = 720;

    public static int getThemeColor(Context context, int attrColor) {
        // An attribute the theme does not resolve yields transparent, which is 0.
        return getThemeColorOrDefault(context,attrColor,Color.TRANSPARENT);
    }

    public static int getThemeColorOrDefault(Context context, int attrColor, int defaultColor) {
        // The attribute is resolved against the context's current theme; the color is read out
        // before the TypedArray is recycled, because the array must not be used after recycling.
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{attrColor});
        int color = typedArray.getColor(0, defaultColor);
        typedArray.recycle();
        return color;
    }

    /**
     * Return view's visible area and ascendant visible area
     *
     * @param view
     * @param top
     * @return content and view rectangle on screen
     *         result[0] - Content rectangle
     *         result[1] - View rectangle
     */
    @Nullable
    public static Rect[] getViewRects(View view, int top) {
        Rect[] result = null;

        // A missing view, or one not currently shown, returns null because its location and size
        // would not describe anything visible.
        if(view == null || !view.isShown()) {
            return null;
        }

        Rect displayFrame = new Rect();
        view.getWindowVisibleDisplayFrame(displayFrame);

        // The action bar height comes from the support action bar for AppCompat hosts and from the
        // framework action bar for plain activities; any other context leaves the height at 0 and
        // multi-window false.
        int actionBarHeight = 0;
        boolean isInMultiWindow = false;

        Context context = view.getContext();
        if(context instanceof AppCompatActivity){
            AppCompatActivity apc = (AppCompatActivity)view.getContext();
            androidx.appcompat.app.ActionBar supportActionBar = apc.getSupportActionBar();
            if (supportActionBar != null) {
                actionBarHeight = supportActionBar.getHeight();
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && apc.isInMultiWindowMode()) {
                isInMultiWindow = true;
            }
        } else if (context instanceof Activity) {
            Activity activity = (Activity)view.getContext();

            android.app.ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBarHeight = actionBar.getHeight();
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode()) {
                isInMultiWindow = true;
            }
        }

        int orientation = ResourceUtils.getOrientation(context);

        // The content area is the visible display frame with its top pushed below the action bar,
        // e.g. frame (0,63,1080,2200) with a 147px bar gives (0,210,1080,2200).
        Rect contentRect = new Rect(displayFrame.left, displayFrame.top + actionBarHeight, displayFrame.right, displayFrame.bottom);

        int[] viewLocWindow = new int[2];
        view.getLocationInWindow(viewLocWindow);
        int viewPointX = viewLocWindow[0];
        int viewPointY = viewLocWindow[1];

        // In multi-window mode the window-relative location is shifted by the frame offset: by the
        // top inset in portrait, unless the caller's top already equals it, or by the left inset
        // in landscape.
        if(isInMultiWindow) {
            if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                //only add status bar height when isInMultiWindow flag is true
                if(top != displayFrame.top) {
                    viewPointY += displayFrame.top;
                }
            } else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //only add status bar width when isInMultiWindow flag is true
                viewPointX += displayFrame.left;
            }
        }

        int widthToBeExceed = viewPointX + view.getWidth();
        int heightToBeExceed = viewPointY + view.getHeight();
        Rect viewRect = new Rect(viewPointX, viewPointY, widthToBeExceed, heightToBeExceed);

        // In landscape the content rect grows to the right to reach the view's right edge. A view
        // that starts left of the content is moved to the content's left edge and keeps its width.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //expand content rect to let view to be inside it
            if(widthToBeExceed > contentRect.right) {
                contentRect.right = widthToBeExceed;
            }
            //check if view out of left bound
            if(viewPointX < contentRect.left) {
                viewRect.left = contentRect.left;
                viewRect.right = contentRect.left + view.getWidth();
            }
        }

        result = new Rect[2];
        result[0] = contentRect;
        result[1] = viewRect;
        return result;
    }

    public static boolean isNightMode(Context context) {
        // Get the application's current configuration.
        Configuration config = context.getResources().getConfiguration();
        // Only the night bits of uiMode are compared, so an undefined night mode counts as not
        // night.
        int nightModeFlags = config.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isRectInside(@NonNull Rect boundaryRect, @NonNull Rect insideRect) {
        // The result is true when the boundary is non-empty and the inner rect's left and bottom
        // edges fall within the boundary's left and bottom. Top and right edges are not compared,
        // e.g. boundary (0,0,100,100) with inner (10,10,500,50) returns true.
        return boundaryRect.left < boundaryRect.right
                && boundaryRect.top < boundaryRect.bottom
                && boundaryRect.left <= insideRect.left
                && boundaryRect.bottom >= insideRect.bottom;
    }

    public static void applyDisplayCutoutMode(Dialog loadingDialog) {
        // A null dialog, or one without a window, is ignored.
        if(loadingDialog == null) {
            return;
        }

        Window window = loadingDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();

            // Short-edges cutout mode is applied only on API 28 through 32, while setAttributes
            // still runs on every version to push the params to the window.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                DialogWindowUtil.setLayoutInDisplayCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            }

            window.setAttributes(lp);
        }
    }

    public static void setFullScreenDialog(Dialog loadingDialog, @androidx.annotation.StyleRes int animResId) {
        if (loadingDialog != null) {
            Window window = loadingDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // The window fills its parent, is anchored to the bottom and gets a transparent
                // background; an animResId of 0 keeps the window's existing animations.
                lp.gravity = Gravity.BOTTOM;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                if (animResId != 0) {
                    window.setWindowAnimations(animResId);
                }
            }
        }
    }

    public static float spToPx(Context context, float val){
        // scaledDensity includes the user's font scale, so the result follows it as well as the
        // screen density.
        return val * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Formats the point as (x,y) for logging; null becomes the text null.
     */
    public static String pointToString(Point p) {
        if(p == null) {
            return "null";
        } else {
            return "("+p.x+","+p.y+ ")" ;
        }
    }

    /**
     * Formats the rect as (left,top), (right,bottom); null becomes the text null.
     */
    public static String rectToString(Rect r) {
        if(r == null) {
            return "null";
        } else {
            return "("+r.left+","+r.top+ "), " + "(" + r.right + ","+ r.bottom +")";
        }
    }

    public static void setUnderline(TextView textView) {
        // Adds the underline flag without clearing the view's other paint flags.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public static boolean isTabletDevice(Context context) {
        // Verifies if the smallest screen width exceeds 480dp.
        boolean screenSizeCheckResult = (getSmallestScreenWidthDp(context) > BREAKPOINT_480 );

        // The manufacturer checks run first. One specific model from the first manufacturer always
        // returns false, while its other models skip the DeviceUtils checks and fall back to the
        // width test. For any other manufacturer, either DeviceUtils check or the second
        // manufacturer name returns true.
        String manufacturer = Build.MANUFACTURER;
        if(manufacturer.equals("Amazon")) {
            if(Build.MODEL.equals("Kindle Fire")) {
                return false;
            }
        } else if (DeviceUtils.isTabletPlatform(context) || DeviceUtils.isTabletEnvironment(context)) {
            return true;
        } else if (manufacturer.equalsIgnoreCase("Oculus")) {
            return true;
        }

        return screenSizeCheckResult;
    }


    public static float getDistance(float x1, float y1, float x2, float y2) {
        float distance;

        float diffX = x1 - x2;
        float diffY = y1 - y2;

        // Euclidean distance, e.g. (0,0) to (3,4) gives sqrt(9+16) = 5.
        distance = (float) Math.sqrt(diffX * diffX + diffY * diffY);

        return distance;
    }

    public static void setImmersiveMode(View view) {
        LOG.trace("view:{}", view);
        if(view == null) return;

        int currentVisibility = view.getSystemUiVisibility();
        int setVisibility = (View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // The full immersive flag set is written only when the current value differs. The whole
        // value is compared and replaced, so any other visibility flags on the view are dropped.
        if(currentVisibility != setVisibility) {
        view.setSystemUiVisibility(setVisibility);
        }
    }

    public static void setFullscreenLayout(View view) {
        LOG.trace("view:{}", view);
        if(view == null) return;

        // Only layout flags are set, so content is laid out behind the status and navigation bars
        // while the bars stay visible; this replaces any flags set by setImmersiveMode.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public static float dpToPx(Context context, float dpValue) {
        // The result is an unrounded float, e.g. 16dp at density 2.0 is 32.0px; dpToPxRounded
        // returns an int instead.
        final float scale = context.getResources().getDisplayMetrics().density;
        return  (dpValue * scale);
    }

    public static Activity getActivity(View view) {
        Context context = view.getContext();
        // Walks the ContextWrapper chain through getBaseContext until an Activity is found. The
        // Activity test sits inside the loop because an Activity is itself a ContextWrapper; a
        // chain that ends without one returns null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    public static int getSystemDimensionPx(String name) {
        Resources resources = Resources.getSystem();
        // The name is looked up among the platform's own dimension resources. An unknown name
        // gives id 0, so the method returns 0, and the float dimension is truncated toward zero.
        int resId = resources.getIdentifier(name, "dimen", "android");
        if (resId == 0) {
            return 0;
        } else {
            return (int)resources.getDimension(resId);
        }
    }

    public static int getSystemDrawableId(String name) {
        Resources resources = Resources.getSystem();
        // This and the two lookups that follow return the platform resource id for the name, or 0
        // when no such resource exists.
        return resources.getIdentifier(name, "drawable", "android");
    }

    public static int getSystemIdId(String name) {
        Resources resources = Resources.getSystem();
        return resources.getIdentifier(name, "id", "android");
    }

    public static int getSystemLayoutId(String name) {
        Resources resources = Resources.getSystem();
        return resources.getIdentifier(name, "layout", "android");
    }

    /***
     *  Get the width and height of drawable
     */
    public static Point getDrawableSize(int resId, Context context) {
        Point ret = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding reads the size without allocating pixels, and decodeResource fills
        // in the resource density and the target display density used below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);

        int dWidth = 0;
        int dHeight = 0;

        // A source density of 0 means no scaling, so the raw size is kept. Otherwise the size is
        // scaled to the target, e.g. 100x50 at density 160 with target 480 gives 300x150.
        if ( 0 == options.inDensity ) {
            dWidth = options.outWidth;
            dHeight = options.outHeight;
        } else {
            dWidth = options.outWidth * options.inTargetDensity / options.inDensity;
            dHeight = options.outHeight * options.inTargetDensity / options.inDensity;
        }

        // The method returns null when decoding produced no positive size, for example when the
        // resource could not be read.
        if(dWidth > 0 && dHeight > 0) {
            ret = new Point(dWidth, dHeight);
        }

        return ret;
    }

    public static int getWindowHeight(Context context) {
        // Null or non-Activity contexts return 0. From API 29 the current window bounds are used;
        // below that the decor view height, which is 0 until the view has been laid out.
        if(context == null) {
            return 0;
        }

        int windowHeight = 0;
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                WindowMetrics metrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(activity);
                windowHeight = metrics.getBounds().height();
            } else {
                windowHeight = activity.getWindow().getDecorView().getHeight();
            }
        }

        return windowHeight;
    }

    public static int getWindowWidth(Context context) {
        // Width counterpart of getWindowHeight, with the same fallbacks.
        if(context == null) {
            return 0;
        }

        int windowWidth = 0;
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                WindowMetrics metrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(activity);
                windowWidth = metrics.getBounds().width();
            } else {
                windowWidth = activity.getWindow().getDecorView().getWidth();
            }
        }

        return windowWidth;
    }

    public static int pxToDp(Context context, int px) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        return pxToDpFromMetrics(displayMetrics, px);
    }

    public static int pxToDpFromMetrics(DisplayMetrics displayMetrics, int px) {
        // The result is rounded to the nearest dp, e.g. 300px at density 2.625 is 114.3, returned
        // as 114.
        return Math.round(px / displayMetrics.density);
    }

    public static int getOrientation(@NonNull Context context) {
        int currentOrientation;

        // Sizes come from the maximum window metrics, not the current window. Only a window
        // strictly taller than wide is portrait, so a square window counts as landscape.
        Point windowSize = getWindowSize(context, false);
        if(windowSize.x < windowSize.y) {
            currentOrientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            currentOrientation = Configuration.ORIENTATION_LANDSCAPE;
        }

        return currentOrientation;
    }

    public static Point getWindowSize(@NonNull Context context, boolean current) {
        WindowMetrics windowMetrics;
        // When current is true the window's present bounds are used; when false, the largest
        // bounds the window could take on the display.
        if(current) {
            windowMetrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(context);
        } else {
            windowMetrics = WindowMetricsCalculator.getOrCreate().computeMaximumWindowMetrics(context);
        }
        return new Point(windowMetrics.getBounds().width(), windowMetrics.getBounds().height());
    }

    public static int getNavigationBarHeight(@NonNull Context context) {
        int result = 0;

        try {
            Resources resources = context.getApplicationContext().getResources();
            // If the platform has no such dimension, the id is 0 and getDimensionPixelSize throws
            // NotFoundException, so the method logs and returns 0.
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            result = resources.getDimensionPixelSize(resourceId);
        } catch (Resources.NotFoundException e) {
            LOG.warn("getNavigationBarHeight resource not found!");
        }

        return result;
    }

    public static int dpToPxRounded(Context context, int dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds the value, e.g. 10dp at density 2.625 is 26.25 + 0.5 =
        // 26.75, cast to 26.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static Size getScreenSize(@NonNull Context context) {
        // Reads the application context's display metrics rather than those of the context passed
        // in.
        DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        return new Size(width, height);
    }

    public static int getScreenBreakpoint(Context context) {
        int screenWidthDp = getSmallestScreenWidthDp(context);

        // Picks the largest breakpoint not above the smallest width, e.g. 411dp gives 320, 600dp
        // gives 600 and 300dp gives 0. The checks run in ascending order, so later matches
        // overwrite earlier ones.
        int sw = BREAKPOINT_0;
        if(screenWidthDp >= BREAKPOINT_320) {
            sw = BREAKPOINT_320;
        }
        if(screenWidthDp >= BREAKPOINT_480) {
            sw = BREAKPOINT_480;
        }
        if(screenWidthDp >= BREAKPOINT_600) {
            sw = BREAKPOINT_600;
        }
        if (screenWidthDp >= BREAKPOINT_720){
            sw = BREAKPOINT_720;
        }

        return sw;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getSmallestScreenWidthDp(Context context) {
        int screenWidthDp = 0;

        // smallestScreenWidthDp is the smaller of the screen's two dimensions in dp, so it stays
        // the same on rotation.
        screenWidthDp = context.getResources().getConfiguration().smallestScreenWidthDp;

        return screenWidthDp;
    }

    public static int getStatusBarHeight(@NonNull Context context) {
        int result = 0;

        try {
            Resources resources = context.getApplicationContext().getResources();
            // The id is looked up through the application context, but the size is read through
            // the given context's resources. An id of 0 skips the read and returns 0.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Resources.NotFoundException nfe) {
            LOG.warn("Exception:\n", nfe);
        }

        return result;
    }
}
