/*
 * Static helpers that parse trigger strings back into joystick regions and gyroscope axes or
 * directions.
 */
package com.galsario.remote.xpad.profile.dao;

public class TriggerStringUtil {
    public static JoystickInfo.Region getJoystickRegion(String trigger) {
        // The region is the text before the first hyphen, or the whole string if there is none;
        // text that is not a Region name makes valueOf throw IllegalArgumentException.
        int delimiterIndex = trigger.indexOf('-');
        if (delimiterIndex == -1) {
            delimiterIndex = trigger.length();
        }
        return JoystickInfo.Region.valueOf(trigger.substring(0, delimiterIndex));
    }

    public static GyroscopeInfo.Axis getGyroscopeAxis(String trigger) {
        // This works only because every axis name is one letter: "Z-CCW" gives "Z". An empty
        // trigger throws StringIndexOutOfBoundsException.
        int delimiterIndex = 1;
        return GyroscopeInfo.Axis.valueOf(trigger.substring(0, delimiterIndex));
    }

    public static GyroscopeInfo.Direction getGyroscopeDirection(String trigger) {
        // For "Y-CCW" the index is 2 and "CCW" is parsed. With no hyphen, -1 + 1 gives 0, so the
        // whole string is parsed, as in "CW" giving CW.
        int delimiterIndex = trigger.indexOf('-')+1;
        return GyroscopeInfo.Direction.valueOf(trigger.substring(delimiterIndex));
    }
}
