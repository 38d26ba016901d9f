/*
 * Calls PopupWindow's getWindowLayoutType and setWindowLayoutType through reflection, with the
 * Method lookups cached in static fields. Any failure makes the getter return 0 and the setter do
 * nothing; no exception reaches the caller.
 */
package app.popup;

import android.widget.PopupWindow;

import java.lang.reflect.Method;

/**
 * Reflection helper for the hidden getter/setter of the window layout type option of PopupWindow
 */
public class PopupWindowHelper {
    /**
     * Each Method stays null if its lookup failed; the matching resolved flag makes sure the
     * lookup is attempted only once.
     */
    private static Method getLayoutTypeMethod;
    private static boolean getLayoutTypeResolved;

    private static Method setLayoutTypeMethod;
    private static boolean setLayoutTypeResolved;

    public static int getWindowLayoutType(PopupWindow popupWindow) {
        if (!getLayoutTypeResolved) {
            try {
                getLayoutTypeMethod = PopupWindow.class.getDeclaredMethod("getWindowLayoutType");
                getLayoutTypeMethod.setAccessible(true);
            } catch (Exception ignored) {
            }
            // Set even when the lookup threw, so a missing method is not looked up again on every
            // call.
            getLayoutTypeResolved = true;
        }
        if (getLayoutTypeMethod != null) {
            try {
                return (int) getLayoutTypeMethod.invoke(popupWindow);
            } catch (Exception ignored) {
            }
        }
        // Also returned when the invocation throws, so 0 can mean either a real layout type or a
        // failed call.
        return 0;
    }

    public static void setWindowLayoutType(PopupWindow popupWindow, int windowLayoutType) {
        if (!setLayoutTypeResolved) {
            try {
                setLayoutTypeMethod = PopupWindow.class.getDeclaredMethod("setWindowLayoutType", int.class);
                setLayoutTypeMethod.setAccessible(true);
            } catch (Exception ignored) {
            }
            setLayoutTypeResolved = true;
        }
        if (setLayoutTypeMethod != null) {
            try {
                setLayoutTypeMethod.invoke(popupWindow, windowLayoutType);
            } catch (Exception ignored) {
            }
        }
    }
}
