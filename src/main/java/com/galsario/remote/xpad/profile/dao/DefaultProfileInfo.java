/*
 * A profile with a title, a name, a widget list and a device list. The copy constructor walks the
 * source lists and sorts each entry by interface through copyWidget and copyDevice. Those hand it
 * to the protected fromWidget and fromDevice factories, which build Default* copies, and a
 * subclass can override the factories to build other classes. Any unrecognised entry throws
 * IllegalArgumentException and aborts the whole copy.
 */
package com.galsario.remote.xpad.profile.dao;

import java.util.ArrayList;
import java.util.List;

public class DefaultProfileInfo implements ProfileInfo {
    public String mTitle;
    public String mName;
    public List<WidgetInfo> widgets;
    public List<DeviceInfo> devices;

    private static final long serialVersionUID = -7949375996323381396L;

    private WidgetInfo copyWidget(WidgetInfo fromWidget) {
        WidgetInfo widget;

        // The checks run in a fixed order: an object that implements several widget interfaces is
        // copied as the first match, ButtonInfo before JoystickInfo before ScrollbarInfo. The cast
        // chooses which fromWidget overload is called.
        if (fromWidget instanceof ButtonInfo) {
            widget = fromWidget((ButtonInfo) fromWidget);
        } else if (fromWidget instanceof JoystickInfo) {
            widget = fromWidget((JoystickInfo) fromWidget);
        } else if (fromWidget instanceof ScrollbarInfo) {
            widget = fromWidget((ScrollbarInfo) fromWidget);
        } else {
            // A null entry fails every instanceof check and also ends here, with the message
            // "invalid widget: null".
            throw new IllegalArgumentException("invalid widget: " + fromWidget);
        }

        return widget;
    }

    private DeviceInfo copyDevice(DeviceInfo fromDevice) {
        DeviceInfo device;

        // GyroscopeInfo is the only device kind recognised; any other DeviceInfo, or null, throws.
        if (fromDevice instanceof GyroscopeInfo) {
            device = fromDevice((GyroscopeInfo) fromDevice);
        } else {
            throw new IllegalArgumentException("invalid device: " + fromDevice);
        }

        return device;
    }

    public DefaultProfileInfo(ProfileInfo fromProfile) {
        mTitle = fromProfile.getTitle();
        mName = fromProfile.getName();

        // getWidgetList creates this object's own ArrayList on first use, so the copies fill a
        // fresh list rather than the source's.
        List<WidgetInfo> widgetList = getWidgetList();
        List<WidgetInfo> fromWidgetList = fromProfile.getWidgetList();
        for (WidgetInfo fromWidget : fromWidgetList) {
            WidgetInfo widget = copyWidget(fromWidget);
            // copyWidget either returns a copy or throws, so this check only skips entries when an
            // overriding factory returns null.
            if (widget != null)
                widgetList.add(widget);
        }

        List<DeviceInfo> deviceList = getDeviceList();
        List<DeviceInfo> fromDeviceList = fromProfile.getDeviceList();
        for (DeviceInfo fromDevice : fromDeviceList) {
            DeviceInfo device = copyDevice(fromDevice);
            if (device != null)
                deviceList.add(device);
        }
    }

    public DefaultProfileInfo() {

    }

    protected ScrollbarInfo fromWidget(ScrollbarInfo fromWidget) {
        return new DefaultScrollbarInfo(fromWidget);
    }

    protected JoystickInfo fromWidget(JoystickInfo fromWidget) {
        return new DefaultJoystickInfo(fromWidget);
    }

    protected ButtonInfo fromWidget(ButtonInfo fromWidget) {
        return new DefaultButtonInfo(fromWidget);
    }

    protected GyroscopeInfo fromDevice(GyroscopeInfo fromDevice) {
        return new DefaultGyroscopeInfo(fromDevice);
    }

    @Override
    public List<WidgetInfo> getWidgetList() {
        if (widgets == null)
            widgets = new ArrayList<WidgetInfo>();
        return widgets;
    }

    @Override
    public List<DeviceInfo> getDeviceList() {
        if (devices == null)
            devices = new ArrayList<DeviceInfo>();
        return devices;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getName() {
        return mName;
    }
}
