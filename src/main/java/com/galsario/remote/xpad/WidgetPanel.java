/*
 * Owns the widget container and rebuilds its widgets from a ProfileInfo. load hides and clears the
 * old views and stores the profile in the DefaultWidgetHost that all widgets share. It then
 * creates one widget per WidgetInfo with the given alpha and the current visibility, and shows the
 * panel again. show and hide act only when the shown flag changes, and they call onAttach or
 * onDetach on every widget.
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.dao.WidgetInfo;
import com.galsario.utils.gesture.GestureTouchHandler;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import res.R;

public class WidgetPanel {
    private static final Logger LOG = LoggerFactory.getLogger("ST-XPad");

    private final RelativeLayout container;
    private final DefaultWidgetHost widgetContext;

    /**
     * Null until the first load with a non-null profile; a later load with a null profile leaves
     * it empty.
     */
    private ArrayList<Widget> widgets;

    /**
     * Applied to the container and to each new widget view in buildWidgets; setVisibility updates
     * it only once widgets exist.
     */
    private int visibility = View.VISIBLE;
    private boolean shown = false;

    public WidgetPanel(View view, SessionInputListener inputListener) {
        widgetContext = new DefaultWidgetHost(view.getContext(), inputListener);
        container = view.findViewById(R.id.xp_widget_container);
    }

    private void buildWidgets(float alpha, SessionInputListener uiStateHandler) {
        final Context context = container.getContext();
        widgets = new ArrayList<>();
        container.setVisibility(visibility);

        final ProfileInfo info = widgetContext.getProfile();

        List<WidgetInfo> widgetInfos = info.getWidgetList();
        for (WidgetInfo w : widgetInfos) {
            Widget widget = GamepadUtils.createWidget(widgetContext, w, uiStateHandler);
            widgets.add(widget);

            View widgetView = widget.getView();
            widgetView.setAlpha(alpha);
            // Each widget fills in these WRAP_CONTENT params itself before its view is added.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            widget.applyLayoutParams(layoutParams);
            container.addView(widgetView, layoutParams);
            widgetView.setVisibility(visibility);
        }

        List<DeviceInfo> devices = info.getDeviceList();
        for (DeviceInfo d : devices) {
            Widget device = GamepadUtils.createDevice(context, d);
            widgets.add(device);
        }
    }


    public void clear() {
        // Hiding first detaches the widgets before their views are removed. Child 0 of the
        // container is kept, and every later child is removed.
        hide();
        container.removeViews(1, container.getChildCount() - 1);
    }

    public View getView() {
        return container;
    }

    public int getVisibility() {
        return visibility;
    }

    public boolean isShown() {
        return shown;
    }

    public void setGestureDetector(GestureTouchHandler gestureDetector) {
        widgetContext.setGestureHandler(gestureDetector);
    }

    public void load(ProfileInfo profile, float alpha, SessionInputListener uiStateHandler) {
        clear();
        // clear only removes views, so the old widget list is emptied here as well.
        if (widgets != null) widgets.clear();

        // The profile is handed to the host even when it is null.
        widgetContext.setProfile(profile);
        if (profile != null) {
            LOG.debug("name:{}, title:{}", profile.getName(), profile.getTitle());
            buildWidgets(alpha, uiStateHandler);
        }
        show();
    }

    public void setAlpha(float alpha) {
        // Before the first build there are no views, so the call only logs.
        if (null == widgets) {
            LOG.warn("gamepad not initialized");
            return;
        }

        for (Widget widget : widgets) {
            View view = widget.getView();
            if (view != null) view.setAlpha(alpha);
        }
    }

    public void setVisibility(int v) {
        if (null == widgets) {
            LOG.warn("gamepad not initialized");
            return;
        }

        for (Widget widget : widgets) {
            View view = widget.getView();
            if (view != null) view.setVisibility(v);
        }
        visibility = v;
    }

    public void show() {
        // The early return keeps widgets from being attached twice in a row.
        if (shown) return;

        container.setVisibility(View.VISIBLE);
        if (widgets != null) {
            for (Widget widget : widgets) widget.onAttach(widgetContext);
        }
        shown = true;
    }

    public void hide() {
        if (!shown) return;

        if (widgets != null) {
            for (Widget widget : widgets) widget.onDetach(widgetContext);
        }
        // INVISIBLE hides the container but keeps its space in the layout.
        container.setVisibility(View.INVISIBLE);
        shown = false;
    }
}
