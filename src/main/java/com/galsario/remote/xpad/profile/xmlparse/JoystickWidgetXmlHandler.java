/*
 * Maps a joystick widget's mode and radii to and from the attributes of an STJoystick element, on
 * top of the widget attributes handled by WidgetXmlHandler. Writing emits the superclass
 * attributes first and the joystick ones after. Reading sets the joystick values and then passes
 * the parser up. Getters read the inherited info field, while setters write the inherited target
 * field.
 */
package com.galsario.remote.xpad.profile.xmlparse;

import androidx.annotation.NonNull;

import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class JoystickWidgetXmlHandler extends WidgetXmlHandler<JoystickInfo> {

    public static final String JOYSTICK_TAG = "STJoystick";

    /**
     * Wraps an existing JoystickInfo for writing; ProfileXmlHandler.createWidgetHandler uses it
     * for joystick widgets.
     */
    public static JoystickWidgetXmlHandler forInfo(JoystickInfo info) {
        return new JoystickWidgetXmlHandler(info);
    }

    /**
     * Create a new handler for {@link JoystickInfo}
     */
    public JoystickWidgetXmlHandler() {
        // WidgetXmlFactory calls this for each STJoystick element, so every parsed element gets
        // its own JoystickInfo.
        this(new JoystickInfo());
    }

    public JoystickInfo.JoystickMode getJoystickMode() {
        return info.getJoystickMode();
    }

    public float getNubMoveRadiusMax() {
        return info.getNubMoveRadiusMax();
    }

    public float getNubMoveRadiusMin() {
        return info.getNubMoveRadiusMin();
    }

    public float getNubRadius() {
        return info.getNubRadius();
    }

    public float getPadRadius() {
        return info.getPadRadius();
    }

    public float getTouchRadius() {
        return info.getTouchRadius();
    }

    public void setJoystickMode(JoystickInfo.JoystickMode eMode) {
        target.eMode = eMode;
    }

    public void setNubMoveRadiusMax(float nub_movable_max_radius) {
        target.nub_movable_max_radius = nub_movable_max_radius;
    }

    public void setNubMoveRadiusMin(float nub_movable_min_radius) {
        target.nub_movable_min_radius = nub_movable_min_radius;
    }

    public void setNubRadius(float nubRadius) {
        target.setNubRadius(nubRadius);
    }

    public void setPadRadius(float padRadius) {
        target.setPadRadius(padRadius);
    }

    public void setTouchRadius(float touch_valid_radius) {
        target.touch_valid_radius = touch_valid_radius;
    }

    @Override
    public void writeAttributes(@NonNull XmlSerializer serializer) throws IOException {
        super.writeAttributes(serializer);

        // writeAttribute leaves out a null mode, while the float radii are boxed and so are
        // written even when they are 0.0.
        XmlAttrs.writeAttribute(serializer, "mode", getJoystickMode());
        XmlAttrs.writeAttribute(serializer, "pad_radius", getPadRadius());
        XmlAttrs.writeAttribute(serializer, "nub_radius", getNubRadius());
        XmlAttrs.writeAttribute(serializer, "nub_movable_max_radius", getNubMoveRadiusMax());
        XmlAttrs.writeAttribute(serializer, "nub_movable_min_radius", getNubMoveRadiusMin());
        XmlAttrs.writeAttribute(serializer, "touch_valid_radius", getTouchRadius());
    }

    @Override
    public void readAttributes(@NonNull XmlPullParser parser) throws XmlPullParserException, IOException {
        String joystickMode = XmlAttrs.readString(parser, "mode");
        // Only a non-empty mode is parsed; otherwise the target keeps its current mode. valueOf
        // needs the exact constant name and throws IllegalArgumentException for any other text,
        // which ends the read.
        if (!StringUtils.isEmpty(joystickMode)) {
            setJoystickMode(JoystickInfo.JoystickMode.valueOf(joystickMode));
        }

        // Each radius falls back to 0.0 when it is missing or not a number. For example,
        // pad_radius="wide" sets the pad radius to 0.0 and replaces any earlier value.
        setPadRadius(XmlAttrs.readFloat(parser, "pad_radius", 0.0f));
        setNubRadius(XmlAttrs.readFloat(parser, "nub_radius", 0.0f));
        setNubMoveRadiusMax(XmlAttrs.readFloat(parser, "nub_movable_max_radius", 0.0f));
        setNubMoveRadiusMin(XmlAttrs.readFloat(parser, "nub_movable_min_radius", 0.0f));
        setTouchRadius(XmlAttrs.readFloat(parser, "touch_valid_radius", 0.0f));

        super.readAttributes(parser);
    }

    /**
     * The tag name of this element
     *
     * @return {@value JOYSTICK_TAG}
     */
    @Override
    public String getTagName() {
        return JOYSTICK_TAG;
    }

    private JoystickWidgetXmlHandler(JoystickInfo info) {
        super(info);
    }
}
