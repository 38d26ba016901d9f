/*
 * Stores one profile: its title, name, version, width and height, and its lists of widgets and
 * devices. The copy constructor copies the scalar fields and then copies each widget by
 * dispatching on its device type to the matching fromWidget overload, which calls that class's
 * copy constructor. Devices cannot be copied: copyDevice always throws, so copying a profile with
 * a non-empty device list fails with IllegalArgumentException.
 */
package com.galsario.remote.xpad.profile.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProfileInfo implements Serializable {
    private static final long serialVersionUID = -7949375996323381396L;
    /**
     * Both lists are created once and never replaced. The getters hand out these live lists, so
     * changes made by callers alter the profile directly.
     */
    private final ArrayList<WidgetInfo> widgets  = new ArrayList();
    private final ArrayList<DeviceInfo> devices  = new ArrayList();
    private       String                mTitle;
    private       String                mName;
    private       float                 mVersion;
    private       int                   mWidth;
    private       int                   mHeight;

    public ProfileInfo() {
    }

    public ProfileInfo(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public ProfileInfo(ProfileInfo profileInfo) {

        mTitle = profileInfo.getTitle();
        mName = profileInfo.getName();;
        mVersion = profileInfo.getVersion();

        mWidth = profileInfo.getWidth();
        mHeight = profileInfo.getHeight();

        // A widget of any type other than the six handled in copyWidget throws here, which aborts
        // the whole copy.
        for (WidgetInfo widget : profileInfo.getWidgetList()) {
            WidgetInfo copy = copyWidget(widget);
            if (copy != null) {
                widgets.add(copy);
            }
        }

        for (DeviceInfo device : profileInfo.getDeviceList()) {
            DeviceInfo copy = copyDevice(device);
            if (copy != null) {
                devices.add(copy);
            }
        }
    }

    /**
     * Always throws, whatever the argument, so the device loop in the copy constructor completes
     * only when the source list is empty.
     */
    private DeviceInfo copyDevice(DeviceInfo deviceInfo) {
        throw new IllegalArgumentException("invalid device: " + deviceInfo);
    }

    private WidgetInfo copyWidget(WidgetInfo widget) {
        WidgetInfo ret = null;
        // The device type picks the cast, and the cast's static type chooses the fromWidget
        // overload; for example, a JOYSTICK widget goes to fromWidget(JoystickInfo) and so to new
        // JoystickInfo(widget).
        switch (widget.getDeviceType()) {
            case BUTTON:
                ret = fromWidget((ButtonInfo) widget);
                break;
            case JOYSTICK:
                ret = fromWidget((JoystickInfo) widget);
                break;
            case SCROLLBAR:
                ret = fromWidget((ScrollbarInfo) widget);
                break;
            case SCROLLWHEEL:
                ret = fromWidget((ScrollWheelInfo) widget);
                break;
            case NUMERICKEYPAD:
                ret = fromWidget((NumericKeypadInfo) widget);
                break;
            case TRACKPOINT:
                ret = fromWidget((TrackPointInfo) widget);
                break;
                default:
                throw new IllegalArgumentException("invalid widget: " + widget);
        }
        return ret;
    }

    /**
     * Only a DeviceInfo that is also a WidgetInfo is kept, and it goes into the widget list. Any
     * other device is silently dropped, so this method never fills the devices list.
     */
    public void addDevice(DeviceInfo device) {
        if (device instanceof WidgetInfo) {
            widgets.add((WidgetInfo) device);
        }
    }

    /**
     * Null is ignored, but duplicates are not checked, so adding the same widget twice lists it
     * twice.
     */
    public void addWidget(WidgetInfo widget) {
        if (widget == null)
            return;

        widgets.add(widget);
    }

    public void clearContent() {
        widgets.clear();
        devices.clear();
    }

    /**
     * These overloads are protected, so a subclass can change how each widget type is copied.
     */
    protected ButtonInfo fromWidget(ButtonInfo buttonInfo) {
        return new ButtonInfo(buttonInfo);
    }

    protected JoystickInfo fromWidget(JoystickInfo joystickInfo) {
        return new JoystickInfo(joystickInfo);
    }

    protected ScrollbarInfo fromWidget(ScrollbarInfo scrollbarInfo) {
        return new ScrollbarInfo(scrollbarInfo);
    }

    protected ScrollWheelInfo fromWidget(ScrollWheelInfo scrollWheelInfo) {
        return new ScrollWheelInfo(scrollWheelInfo);
    }

    protected NumericKeypadInfo fromWidget(NumericKeypadInfo numericKeypadInfo) { return new NumericKeypadInfo(numericKeypadInfo); }

    protected TrackPointInfo fromWidget(TrackPointInfo trackPointInfo) { return new TrackPointInfo(trackPointInfo); }

    public List<DeviceInfo> getDeviceList() {
        return devices;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getName() {
        return mName;
    }

    public String getTitle() {
        return mTitle;
    }

    public float getVersion() {
        return mVersion;
    }

    public List<WidgetInfo> getWidgetList() {
        return widgets;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setVersion(float mVersion) {
        this.mVersion = mVersion;
    }

    public void setWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    /**
     * Only title, name and version appear; the size and both lists are left out.
     */
    @Override
    public String toString() {
        return "ProfileInfo{" +
                "mTitle='" + mTitle + '\'' +
                ", mName='" + mName + '\'' +
                ", mVersion=" + mVersion +
                '}';
    }
}
