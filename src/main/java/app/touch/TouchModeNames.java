package app.touch;

public class TouchModeNames {

    public static String toName(int mode) {
        switch (mode) {
            case TouchModes.MODE_NONE:
                return "MODE_NONE";
            case TouchModes.MODE_DIRECT:
                return "MODE_DIRECT";
            case TouchModes.MODE_TOUCHPAD:
                return "MODE_TOUCHPAD";
            case TouchModes.MODE_MOUSE:
                return "MODE_MOUSE";
            case TouchModes.MODE_STYLUS:
                return "MODE_STYLUS";
            case TouchModes.MODE_GESTURE:
                return "MODE_GESTURE";
            default:
                return "UNKNOWN";
        }
    }
}
