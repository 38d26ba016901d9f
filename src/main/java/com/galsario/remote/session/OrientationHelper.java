/*
 * Pins an Activity to the orientation it is currently showing and later releases it.
 * lockOrientation combines the configuration's portrait or landscape flag with the default
 * display's rotation to pick a fixed requested orientation. unlockOrientation returns the choice
 * to the system. Both methods log instead of throwing when the request fails.
 */
package com.galsario.remote.session;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Display;
import android.view.Surface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrientationHelper {
    private static final Logger logger = LoggerFactory.getLogger("ST-View");
    private final Activity activity;

    public OrientationHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Local aliases for the ActivityInfo orientation constants chosen by lockOrientation.
     */
    private final int landscape = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    private final int reverseLandscape = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    private final int portrait = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private final int reversePortrait = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;

    @SuppressLint("SwitchIntDef")
    public void readOrientation() {
        final int screenOrientation = activity.getResources().getConfiguration().orientation;
        final Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        final int rotation = defaultDisplay.getRotation();
    }

    /**
     * Locks the current orientation.
     */
    @SuppressLint("SwitchIntDef")
    public void lockOrientation() {
        final int screenOrientation = activity.getResources().getConfiguration().orientation;
        final Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        final int rotation = defaultDisplay.getRotation();
        // This default stays in effect for a portrait configuration at a rotation not matched
        // below, such as ROTATION_270.
        int settingOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        switch (screenOrientation) {
            case Configuration.ORIENTATION_PORTRAIT: {

                // 1
                switch (rotation) {
                    case Surface.ROTATION_90:
                    case Surface.ROTATION_180: {
                        settingOrientation = reversePortrait;
                        break;
                    }
                    case Surface.ROTATION_0: {
                        settingOrientation = portrait;
                        break;
                    }
                }
                break;
            }
            case Configuration.ORIENTATION_LANDSCAPE: {
                // 2
                switch (rotation) {
                    // Example: a landscape configuration at ROTATION_270 locks to reverse
                    // landscape, and at ROTATION_90 it locks to landscape.
                    case Surface.ROTATION_180: {
                        settingOrientation = reverseLandscape;
                        break;
                    }
                    case Surface.ROTATION_270: {
                        settingOrientation = reverseLandscape;
                        break;
                    }
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_90: {
                        settingOrientation = landscape;
                        break;
                    }
                }
                break;
            }
            default: {
                // Any other configuration orientation, such as undefined, falls to sensor
                // landscape, which still lets the device turn between the two landscape sides.
                settingOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            }
        }

        // Exceptions from setRequestedOrientation are logged, not rethrown, so a failed lock does
        // not reach the caller.
        try {
            activity.setRequestedOrientation(settingOrientation);
        } catch (Exception e) {
            logger.error("OrientationHelper lock exception:\n", e);
        }
    }

    /**
     * Unlocks the orientation.
     */
    public void unlockOrientation() {
        try {
            // UNSPECIFIED lets the system choose again, which undoes the request made by
            // lockOrientation.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } catch (Exception e) {
            logger.error("OrientationHelper unlock exception:\n", e);
        }
    }

}
