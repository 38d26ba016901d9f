/*
 * Reads and writes the root STProfile element. Its own attributes map onto a ProfileInfo, and its
 * children are one element per widget in that profile. Writing walks the widget list, builds a
 * handler for each widget through createWidgetHandler and lets that handler emit its own tag,
 * attributes and children. Reading fills only the profile's attributes; parsed widget handlers are
 * attached afterwards through addDevices. Setters and addDevices work on ownProfile, so they need
 * the no-argument constructor. Getters and writing go through profileInfo and work with either
 * constructor.
 */
package com.galsario.remote.xpad.profile.xmlparse;

import androidx.annotation.NonNull;

import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;
import com.galsario.remote.xpad.profile.dao.NumericKeypadInfo;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.dao.ScrollWheelInfo;
import com.galsario.remote.xpad.profile.dao.ScrollbarInfo;
import com.galsario.remote.xpad.profile.dao.TrackPointInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class ProfileXmlHandler implements XmlElementHandler {

    public static final String PROFILE_TAG = "STProfile";

    /**
     * Source for every getter and for writing; it is the same object as ownProfile when the
     * no-argument constructor was used.
     */
    private final ProfileInfo profileInfo;

    /**
     * Non-null only when this handler was created with a new target
     */
    private final ProfileInfo ownProfile;

    /**
     * Set only by readAttributes and written back only when non-empty, so a schema reference
     * survives reading and then writing through the same handler.
     */
    private String schemaLocation;

    public ProfileXmlHandler(ProfileInfo profileInfo) {
        ownProfile = null;
        this.profileInfo = profileInfo;
    }

    /**
     * Create a object with new target
     */
    public ProfileXmlHandler() {
        ownProfile = new ProfileInfo();
        profileInfo = ownProfile;
    }

    public static ActionListXmlHandler<?> createDeviceHandler(DeviceInfo device) {
        throw new IllegalArgumentException("invalid device " + device);
    }

    public static WidgetXmlHandler<?> createWidgetHandler(WidgetInfo widget) {
        // Each case casts to the Info subclass that matches the device type, so a widget whose
        // type and class disagree fails with ClassCastException. Types without a case throw
        // IllegalArgumentException.
        switch (widget.getDeviceType()) {
            case BUTTON: {
                return ButtonXmlHandler.wrap((ButtonInfo) widget);
            }
            case JOYSTICK: {
                return JoystickWidgetXmlHandler.forInfo((JoystickInfo) widget);
            }
            case TRACKPOINT: {
                return TrackPointXmlHandler.forInfo((TrackPointInfo) widget);
            }
            case SCROLLBAR: {
                return ScrollBarXmlHandler.forInfo((ScrollbarInfo) widget);
            }
            case SCROLLWHEEL: {
                return ScrollWheelXmlHandler.forInfo((ScrollWheelInfo) widget);
            }
            case NUMERICKEYPAD: {
                return NumericKeypadWidgetXmlHandler.forInfo((NumericKeypadInfo) widget);
            }
            default:
                throw new IllegalArgumentException("invalid widget: " + widget);
        }
    }

    @Override
    public void writeChildren(@NonNull XmlSerializer serializer) throws IOException {
        List<WidgetXmlHandler<?>> list = getWidgetHandlers();
        for (int i = 0; i < list.size(); i++) {
            XmlElementHandler handler = list.get(i);
            // Attributes are written straight after startTag because XmlSerializer accepts
            // attributes only before any child content.
            serializer.startTag("", handler.getTagName());
            handler.writeAttributes(serializer);
            handler.writeChildren(serializer);
            serializer.endTag("", handler.getTagName());
        }
    }

    @Override
    public void writeAttributes(@NonNull XmlSerializer serializer) throws IOException {
        // The xsi attribute comes first, and only when a location was read. Version, width and
        // height are primitives and are always written, while a null name or title is left out.
        if (!StringUtils.isEmpty(schemaLocation))
            serializer.attribute(
                    "http://www.w3.org/2001/XMLSchema-instance",
                    "noNamespaceSchemaLocation",
                    schemaLocation
            );

        XmlAttrs.writeAttribute(serializer, "version", getVersion());
        XmlAttrs.writeAttribute(serializer, "name", getName());
        XmlAttrs.writeAttribute(serializer, "title", getTitle());
        XmlAttrs.writeAttribute(serializer, "width", getWidth());
        XmlAttrs.writeAttribute(serializer, "height", getHeight());
    }

    @Override
    public void readAttributes(@NonNull XmlPullParser parser) {
        // Returns null when the attribute is absent, and writeAttributes later treats that as no
        // schema location.
        schemaLocation = parser.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance", "noNamespaceSchemaLocation");
        // Missing or unparsable numbers become 0 or 0.0; name and title stay null when they are
        // absent.
        setVersion(XmlAttrs.readFloat(parser, "version", 0.0f));
        setName(XmlAttrs.readString(parser, "name"));
        setTitle(XmlAttrs.readString(parser, "title"));
        setWidth(XmlAttrs.readInt(parser, "width", 0));
        setHeight(XmlAttrs.readInt(parser, "height", 0));
    }

    public int getHeight() {
        return profileInfo.getHeight();
    }

    public String getName() {
        return profileInfo.getName();
    }

    public ProfileInfo getOwnProfile() {
        return ownProfile;
    }

    public String getTitle() {
        return profileInfo.getTitle();
    }

    public float getVersion() {
        return profileInfo.getVersion();
    }

    /**
     * Builds a new list of new handlers on every call, in the profile's widget order, so adding to
     * or removing from the returned list does not alter the profile.
     */
    public List<WidgetXmlHandler<?>> getWidgetHandlers() {
        List<WidgetXmlHandler<?>> widgetXmlHandlerList = new ArrayList<>();
        for (WidgetInfo widget : profileInfo.getWidgetList()) {
            widgetXmlHandlerList.add(ProfileXmlHandler.createWidgetHandler(widget));
        }
        return widgetXmlHandlerList;
    }

    public int getWidth() {
        return profileInfo.getWidth();
    }

    public void setHeight(int height) {
        ownProfile.setHeight(height);
    }

    public void setName(String name) {
        ownProfile.setName(name);
    }

    /**
     * The tag name of this element
     *
     * @return always {@value PROFILE_TAG}
     */
    @Override
    public String getTagName() {
        return PROFILE_TAG;
    }

    public void setTitle(String title) {
        ownProfile.setTitle(title);
    }

    public void setVersion(float version) {
        ownProfile.setVersion(version);
    }

    /**
     * Adds each handler's target to ownProfile in list order. The loop takes the WidgetXmlHandlers
     * through the raw ActionListXmlHandler type.
     */
    public void addDevices(List<? extends WidgetXmlHandler<?>> list) {
        for (ActionListXmlHandler handler : list) {
            ownProfile.addDevice(handler.getTarget());
        }
    }

    public void setWidth(int width) {
        ownProfile.setWidth(width);
    }
}
