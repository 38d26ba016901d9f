/*
 * Maps a scroll bar widget's orientation and sensitivity to and from an STScrollBar element, on
 * top of the shared widget attributes handled by WidgetXmlHandler. Writing emits the shared
 * attributes first; reading sets the two scroll bar values and then reads the shared ones.
 */
package com.galsario.remote.xpad.profile.xmlparse;

import androidx.annotation.NonNull;

import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.xpad.profile.dao.ScrollbarInfo;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ScrollBarXmlHandler extends WidgetXmlHandler<ScrollbarInfo> {

    public static final String SCROLL_BAR_TAG = "STScrollBar";

    public static ScrollBarXmlHandler forInfo(ScrollbarInfo info) {
        return new ScrollBarXmlHandler(info);
    }

    /**
     * Create a handler for {@link ScrollbarInfo}
     */
    public ScrollBarXmlHandler() {
        super(new ScrollbarInfo());
    }

    public ScrollbarInfo.Orientation getOrientation() {
        return info.getOrientation();
    }

    public float getSensitivity() {
        return info.getSensitivity();
    }

    public void setOrientation(ScrollbarInfo.Orientation eOrientation) {
        target.eOrientation = eOrientation;
    }

    public void setSensitivity(float mSensitivity) {
        target.mSensitivity = mSensitivity;
    }

    @Override
    public void writeAttributes(@NonNull XmlSerializer serializer) throws IOException {
        super.writeAttributes(serializer);

        // A null orientation is omitted; the boxed sensitivity is always written.
        XmlAttrs.writeAttribute(serializer, "orientation", getOrientation());
        XmlAttrs.writeAttribute(serializer, "sensitivity", getSensitivity());
    }

    @Override
    public void readAttributes(@NonNull XmlPullParser parser) throws XmlPullParserException, IOException {
        String orientation = XmlAttrs.readString(parser, "orientation");
        // An empty or absent orientation keeps the target's current value. Any text that is not an
        // exact Orientation constant name makes valueOf throw IllegalArgumentException.
        if (!StringUtils.isEmpty(orientation)) {
            setOrientation(ScrollbarInfo.Orientation.valueOf(orientation));
        }
        // A missing or non-numeric sensitivity becomes 0.0; for example, sensitivity="fast" gives
        // 0.0.
        setSensitivity(XmlAttrs.readFloat(parser, "sensitivity", 0.0f));
        super.readAttributes(parser);
    }

    /**
     * The tag name of this element
     *
     * @return {@value SCROLL_BAR_TAG}
     */
    @Override
    public String getTagName() {
        return SCROLL_BAR_TAG;
    }

    private ScrollBarXmlHandler(ScrollbarInfo info) {
        super(info);
    }
}
