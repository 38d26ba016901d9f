/*
 * Keeps a registry from widget tag names to no-argument handler constructors, so a parser can turn
 * a tag name into a fresh handler for that widget type. The map is filled once in the static
 * initializer and is only read afterwards.
 */
package com.galsario.remote.xpad.profile.xmlparse;

import java.util.HashMap;
import java.util.Map;

public class WidgetXmlFactory {

    private static final Map<String, WidgetCreator<WidgetXmlHandler<?>>> creators = new HashMap<>();

    static {
        // The double cast through the raw WidgetCreator type is needed because a creator of a
        // subclass handler is not a WidgetCreator<WidgetXmlHandler<?>> under Java's invariant
        // generics.
        creators.put("STButton",
                (WidgetCreator) (WidgetCreator<ButtonXmlHandler>) ButtonXmlHandler::new);
        creators.put(JoystickWidgetXmlHandler.JOYSTICK_TAG,
                (WidgetCreator) (WidgetCreator<JoystickWidgetXmlHandler>) JoystickWidgetXmlHandler::new);
        creators.put(ScrollBarXmlHandler.SCROLL_BAR_TAG,
                (WidgetCreator) (WidgetCreator<ScrollBarXmlHandler>) ScrollBarXmlHandler::new);
        creators.put(ScrollWheelXmlHandler.SCROLL_WHEEL_TAG,
                (WidgetCreator) (WidgetCreator<ScrollWheelXmlHandler>) ScrollWheelXmlHandler::new);
        creators.put(NumericKeypadWidgetXmlHandler.NUMERIC_KEYPAD_TAG,
                (WidgetCreator) (WidgetCreator<NumericKeypadWidgetXmlHandler>) NumericKeypadWidgetXmlHandler::new);
        creators.put(TrackPointXmlHandler.TRACK_POINT_TAG,
                (WidgetCreator) (WidgetCreator<TrackPointXmlHandler>) TrackPointXmlHandler::new);
    }

    /**
     * Returns a new handler with its own fresh Info for a registered tag, or null for anything
     * else, including STProfile, so callers must check for null.
     */
    public static WidgetXmlHandler<?> createHandler(String widgetName) {
        WidgetCreator<WidgetXmlHandler<?>> creator = creators.get(widgetName);
        if (creator != null) {
            return creator.create();
        } else {
            return null;
        }
    }

    public interface WidgetCreator<T extends WidgetXmlHandler<?>> {
        T create();
    }
}
