/*
 * Base for every widget handler. It maps the attributes all widgets share (name, title, system
 * info, margins, size, gravity and up/down images) between a WidgetInfo and an XML element.
 * Subclasses override readAttributes and writeAttributes and call up to this class. This class in
 * turn writes ActionListXmlHandler's attributes before its own and reads them after its own. Most
 * getters read the inherited info field, while setters write the inherited target field.
 */
package com.galsario.remote.xpad.profile.xmlparse;

import androidx.annotation.NonNull;

import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.xpad.profile.dao.LayoutGravity;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class WidgetXmlHandler<E extends WidgetInfo>
        extends ActionListXmlHandler<E> {

    /**
     * Create a handler with existing WidgetInfo
     *
     * @param info the WidgetInfo to be updated
     */
    public WidgetXmlHandler(E info) {
        super(info);
    }

    public void setForegroundUp(String foregroundUp) {
        target.setForegroundUp(foregroundUp);
    }

    public void setGravity(LayoutGravity gravity) {
        target.setGravity(gravity);
    }

    public void setHeight(int height) {
        target.setHeight(height);
    }

    public void setMarginBottom(int marginBottom) {
        target.setMarginBottom(marginBottom);
    }

    public void setMarginLeft(int marginLeft) {
        target.setMarginLeft(marginLeft);
    }

    public void setMarginRight(int marginRight) {
        target.setMarginRight(marginRight);
    }

    public void setMarginTop(int marginTop) {
        target.setMarginTop(marginTop);
    }

    public void setName(String name) {
        target.setName(name);
    }

    public void setSystemInfo(String systemInfo) {
        // A null value, as from an absent attribute, leaves the stored system info unchanged.
        // Otherwise only the ending is checked, ignoring case: "mac" and "OSX_MAC" give 3, while
        // "macOS" (upper-cased to MACOS) and "Linux" give 5.
        if (systemInfo != null) {
            // 3 is MAC, 5 is WIN
            target.setSystemInfo(systemInfo.toUpperCase(Locale.US).endsWith("MAC") ? 3 : 5);
        }
    }

    public void setTitle(String title) {
        target.setTitle(title);
    }

    public void setWidth(int width) {
        target.setWidth(width);
    }

    @Override
    public void writeAttributes(@NonNull XmlSerializer serializer) throws IOException {
        // ActionListXmlHandler's attributes come first, then the layout and image ones. Ints are
        // always written, while null strings and a null gravity are omitted.
        super.writeAttributes(serializer);
        XmlAttrs.writeAttribute(serializer, "name", getName());
        XmlAttrs.writeAttribute(serializer, "title", getTitle());
        XmlAttrs.writeAttribute(serializer, "systeminfo", getSystemInfoName());
        XmlAttrs.writeAttribute(serializer, "margin_left", getMarginLeft());
        XmlAttrs.writeAttribute(serializer, "margin_right", getMarginRight());
        XmlAttrs.writeAttribute(serializer, "margin_top", getMarginTop());
        XmlAttrs.writeAttribute(serializer, "margin_bottom", getMarginBottom());
        XmlAttrs.writeAttribute(serializer, "width", getWidth());
        XmlAttrs.writeAttribute(serializer, "height", getHeight());
        XmlAttrs.writeAttribute(serializer, "gravity", getGravity());
        XmlAttrs.writeAttribute(serializer, "background_down", getBackgroundDown());
        XmlAttrs.writeAttribute(serializer, "foreground_down", getForegroundDown());
        XmlAttrs.writeAttribute(serializer, "background_up", getBackgroundUp());
        XmlAttrs.writeAttribute(serializer, "foreground_up", getForegroundUp());
    }

    @Override
    public void readAttributes(@NonNull XmlPullParser parser) throws XmlPullParserException, IOException {
        // Absent string attributes come back as null and are still passed to their setters.
        setName(XmlAttrs.readString(parser, "name"));
        setTitle(XmlAttrs.readString(parser, "title"));
        setSystemInfo(XmlAttrs.readString(parser, "systeminfo"));
        // Margins and size must be whole numbers; a missing value or one like "10.5" falls back to
        // 0.
        setMarginLeft(XmlAttrs.readInt(parser, "margin_left", 0));
        setMarginRight(XmlAttrs.readInt(parser, "margin_right", 0));
        setMarginTop(XmlAttrs.readInt(parser, "margin_top", 0));
        setMarginBottom(XmlAttrs.readInt(parser, "margin_bottom", 0));
        setWidth(XmlAttrs.readInt(parser, "width", 0));
        setHeight(XmlAttrs.readInt(parser, "height", 0));
        String gravity = XmlAttrs.readString(parser, "gravity");
        // Gravity is applied only for a non-empty value, which must be an exact LayoutGravity
        // constant name or valueOf throws IllegalArgumentException.
        if (!StringUtils.isEmpty(gravity)) {
            setGravity(LayoutGravity.valueOf(gravity));
        }
        setBackgroundDown(XmlAttrs.readString(parser, "background_down"));
        setForegroundDown(XmlAttrs.readString(parser, "foreground_down"));
        setBackgroundUp(XmlAttrs.readString(parser, "background_up"));
        setForegroundUp(XmlAttrs.readString(parser, "foreground_up"));

        // The superclass reads its attributes after the widget ones, matching the pattern of the
        // subclasses, which read their own attributes before calling up.
        super.readAttributes(parser);
    }

    public String getBackgroundDown() {
        return info.getBackgroundDown();
    }

    public String getBackgroundUp() {
        return info.getBackgroundUp();
    }

    public String getForegroundDown() {
        return info.getForegroundDown();
    }

    public String getForegroundUp() {
        return info.getForegroundUp();
    }

    public LayoutGravity getGravity() {
        return info.getGravity();
    }

    public int getHeight() {
        return info.getHeight();
    }

    public int getMarginBottom() {
        return info.getMarginBottom();
    }

    public int getMarginLeft() {
        return info.getMarginLeft();
    }

    public int getMarginRight() {
        return info.getMarginRight();
    }

    public int getMarginTop() {
        return info.getMarginTop();
    }

    public String getName() {
        return info.getName();
    }

    /**
     * @return "MAC" or "WIN"(default)
     */
    public String getSystemInfoName() {
        // Any code other than 3, including 5 or an unset value, is written as "WIN", and reading
        // that back through setSystemInfo stores 5.
        if (info.getSystemInfo() == 3) {
            return "MAC";
        } else {
            return "WIN";
        }
    }

    public String getTitle() {
        return info.getTitle();
    }

    public int getWidth() {
        return target.getWidth();
    }

    public void setBackgroundDown(String backgroundDown) {
        target.setBackgroundDown(backgroundDown);
    }

    public void setBackgroundUp(String backgroundUp) {
        target.setBackgroundUp(backgroundUp);
    }

    public void setForegroundDown(String foregroundDown) {
        target.setForegroundDown(foregroundDown);
    }

}
