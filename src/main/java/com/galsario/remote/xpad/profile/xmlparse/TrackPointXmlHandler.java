/*
 * Maps a track point widget to and from an STTrackPoint element. It uses the same six mode and
 * radius attributes as STJoystick plus sensitivity and an integer tpmode, all on top of the shared
 * widget attributes in WidgetXmlHandler. Writing puts the superclass attributes first, and reading
 * sets the track point values before passing the parser up. Getters read the inherited info field,
 * while setters write the inherited target field.
 */
package com.galsario.remote.xpad.profile.xmlparse;

import androidx.annotation.NonNull;

import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;
import com.galsario.remote.xpad.profile.dao.TrackPointInfo;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TrackPointXmlHandler extends WidgetXmlHandler<TrackPointInfo> {

    public static final String TRACK_POINT_TAG = "STTrackPoint";

    public static TrackPointXmlHandler forInfo(TrackPointInfo info) {
        return new TrackPointXmlHandler(info);
    }

    /**
     * Create a new handler for {@link TrackPointInfo}
     */
    public TrackPointXmlHandler() {
        this(new TrackPointInfo());
    }

    /**
     * The mode is typed with the joystick's mode enum, so the mode attribute takes the same
     * constant names as on STJoystick.
     */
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

    public float getSensitivity() {
        return info.getSensitivity();
    }

    public float getTouchRadius() {
        return info.getTouchRadius();
    }

    public int getTpMode() {
        return info.getTpmode();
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

    public void setSensitivity(float sensitivity) {
        target.setSensitivity(sensitivity);
    }

    public void setTouchRadius(float touch_valid_radius) {
        target.touch_valid_radius = touch_valid_radius;
    }

    public void setTpMode(int tpmode) {
        target.setTpmode(tpmode);
    }

    @Override
    public void writeAttributes(@NonNull XmlSerializer serializer) throws IOException {
        super.writeAttributes(serializer);

        // A null mode is dropped, while the float and int values are boxed and so are always
        // written, sensitivity and tpmode after the joystick-style ones.
        XmlAttrs.writeAttribute(serializer, "mode", getJoystickMode());
        XmlAttrs.writeAttribute(serializer, "pad_radius", getPadRadius());
        XmlAttrs.writeAttribute(serializer, "nub_radius", getNubRadius());
        XmlAttrs.writeAttribute(serializer, "nub_movable_max_radius", getNubMoveRadiusMax());
        XmlAttrs.writeAttribute(serializer, "nub_movable_min_radius", getNubMoveRadiusMin());
        XmlAttrs.writeAttribute(serializer, "touch_valid_radius", getTouchRadius());

        XmlAttrs.writeAttribute(serializer, "sensitivity", getSensitivity());
        XmlAttrs.writeAttribute(serializer, "tpmode", getTpMode());
    }

    @Override
    public void readAttributes(@NonNull XmlPullParser parser) throws XmlPullParserException, IOException {
        String joystickMode = XmlAttrs.readString(parser, "mode");
        // Only a non-empty mode is parsed; otherwise the target keeps its mode. Text that is not
        // an exact JoystickMode constant name throws IllegalArgumentException.
        if (!StringUtils.isEmpty(joystickMode)) {
            setJoystickMode(JoystickInfo.JoystickMode.valueOf(joystickMode));
        }

        // Each float falls back to 0.0 when it is missing or malformed and replaces whatever the
        // target held.
        setPadRadius(XmlAttrs.readFloat(parser, "pad_radius", 0.0f));
        setNubRadius(XmlAttrs.readFloat(parser, "nub_radius", 0.0f));
        setNubMoveRadiusMax(XmlAttrs.readFloat(parser, "nub_movable_max_radius", 0.0f));
        setNubMoveRadiusMin(XmlAttrs.readFloat(parser, "nub_movable_min_radius", 0.0f));
        setTouchRadius(XmlAttrs.readFloat(parser, "touch_valid_radius", 0.0f));
        setSensitivity(XmlAttrs.readFloat(parser, "sensitivity", 0.0f));

        // tpmode must be a whole number: "2" gives 2, while "2.0" or a missing attribute fails
        // Integer.parseInt and yields 0.
        setTpMode(XmlAttrs.readInt(parser, "tpmode", 0));

        super.readAttributes(parser);
    }

    /**
     * The tag name of this element
     *
     * @return {@value TRACK_POINT_TAG}
     */
    @Override
    public String getTagName() {
        return TRACK_POINT_TAG;
    }

    private TrackPointXmlHandler(TrackPointInfo info) {
        super(info);
    }
}
