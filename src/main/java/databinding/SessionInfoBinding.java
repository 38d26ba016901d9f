package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;
import com.galsario.remote.R;

/**
 * Binding for the fragment_session_info layout. It holds one final field per view with an id, plus the
 * NestedScrollView root. Instances come only from bind, which finds every view before the
 * constructor runs, so no public field is ever null on a built object.
 */
public final class SessionInfoBinding implements ViewBinding {
    @androidx.annotation.NonNull
    private final NestedScrollView root;

    /**
     * Bound to AppResources.Id.custom_filed, not to an id spelled like the field name. A text
     * search for one will not find the other.
     */
    @androidx.annotation.NonNull
    public final RecyclerView customField;

    @androidx.annotation.NonNull
    public final TextView detailInfoTitle;

    @androidx.annotation.NonNull
    public final TextView deviceIconView;

    @androidx.annotation.NonNull
    public final ConstraintLayout deviceInfoLayout;

    @androidx.annotation.NonNull
    public final TextView deviceInfoTitle;

    @androidx.annotation.NonNull
    public final TextView iconView;

    @androidx.annotation.NonNull
    public final ConstraintLayout sessionInfoLayout;

    @androidx.annotation.NonNull
    public final TextView ssChannel;

    @androidx.annotation.NonNull
    public final TextView ssCustomerIssue;

    @androidx.annotation.NonNull
    public final TextView ssCustomerName;

    @androidx.annotation.NonNull
    public final TextView ssDeviceName;

    @androidx.annotation.NonNull
    public final TextView ssDeviceStatus;

    @androidx.annotation.NonNull
    public final TextView ssId;

    @androidx.annotation.NonNull
    public final TextView ssIp;

    @androidx.annotation.NonNull
    public final TextView ssLastRemoteSession;

    @androidx.annotation.NonNull
    public final TextView ssName;

    @androidx.annotation.NonNull
    public final TextView ssOs;

    @androidx.annotation.NonNull
    public final TextView ssSource;

    @androidx.annotation.NonNull
    public final TextView ssStatus;

    @androidx.annotation.NonNull
    public final TextView ssStatusText;

    @androidx.annotation.NonNull
    public final TextView ssTech;

    @androidx.annotation.NonNull
    public final TextView ssTech1;

    @androidx.annotation.NonNull
    public final TextView ssTech2;

    @androidx.annotation.NonNull
    public final TextView valueSsChannel;

    @androidx.annotation.NonNull
    public final TextView valueSsCustomerIssue;

    @androidx.annotation.NonNull
    public final TextView valueSsCustomerName;

    @androidx.annotation.NonNull
    public final TextView valueSsDeviceName;

    @androidx.annotation.NonNull
    public final TextView valueSsDeviceStatus;

    @androidx.annotation.NonNull
    public final TextView valueSsId;

    @androidx.annotation.NonNull
    public final TextView valueSsIp;

    @androidx.annotation.NonNull
    public final TextView valueSsName;

    @androidx.annotation.NonNull
    public final TextView valueSsOs;

    @androidx.annotation.NonNull
    public final TextView valueSsRemoteSession;

    @androidx.annotation.NonNull
    public final TextView valueSsSource;

    @androidx.annotation.NonNull
    public final TextView valueSsStatus;

    @androidx.annotation.NonNull
    public final TextView valueSsTech1;

    @androidx.annotation.NonNull
    public final TextView valueSsTech2;

    @androidx.annotation.NonNull
    public final TextView valueTech;

    /**
     * Private, so bind is the only way to build an instance. Almost every argument is a TextView,
     * so swapping two in the call from bind still compiles and quietly binds the wrong views. Keep
     * this parameter list and the call in bind in the same order.
     */
    private SessionInfoBinding(@androidx.annotation.NonNull NestedScrollView rootView,
            @androidx.annotation.NonNull RecyclerView customField, @androidx.annotation.NonNull TextView detailInfoTitle,
            @androidx.annotation.NonNull TextView deviceIconView,
            @androidx.annotation.NonNull ConstraintLayout deviceInfoLayout,
            @androidx.annotation.NonNull TextView deviceInfoTitle, @androidx.annotation.NonNull TextView iconView,
            @androidx.annotation.NonNull ConstraintLayout sessionInfoLayout, @androidx.annotation.NonNull TextView ssChannel,
            @androidx.annotation.NonNull TextView ssCustomerIssue, @androidx.annotation.NonNull TextView ssCustomerName,
            @androidx.annotation.NonNull TextView ssDeviceName, @androidx.annotation.NonNull TextView ssDeviceStatus,
            @androidx.annotation.NonNull TextView ssId, @androidx.annotation.NonNull TextView ssIp,
            @androidx.annotation.NonNull TextView ssLastRemoteSession, @androidx.annotation.NonNull TextView ssName,
            @androidx.annotation.NonNull TextView ssOs, @androidx.annotation.NonNull TextView ssSource,
            @androidx.annotation.NonNull TextView ssStatus, @androidx.annotation.NonNull TextView ssStatusText,
            @androidx.annotation.NonNull TextView ssTech, @androidx.annotation.NonNull TextView ssTech1,
            @androidx.annotation.NonNull TextView ssTech2, @androidx.annotation.NonNull TextView valueSsChannel,
            @androidx.annotation.NonNull TextView valueSsCustomerIssue,
            @androidx.annotation.NonNull TextView valueSsCustomerName,
            @androidx.annotation.NonNull TextView valueSsDeviceName,
            @androidx.annotation.NonNull TextView valueSsDeviceStatus, @androidx.annotation.NonNull TextView valueSsId,
            @androidx.annotation.NonNull TextView valueSsIp, @androidx.annotation.NonNull TextView valueSsName,
            @androidx.annotation.NonNull TextView valueSsOs, @androidx.annotation.NonNull TextView valueSsRemoteSession,
            @androidx.annotation.NonNull TextView valueSsSource, @androidx.annotation.NonNull TextView valueSsStatus,
            @androidx.annotation.NonNull TextView valueSsTech1, @androidx.annotation.NonNull TextView valueSsTech2,
            @androidx.annotation.NonNull TextView valueTech) {
        this.root = rootView;
        this.customField = customField;
        this.detailInfoTitle = detailInfoTitle;
        this.deviceIconView = deviceIconView;
        this.deviceInfoLayout = deviceInfoLayout;
        this.deviceInfoTitle = deviceInfoTitle;
        this.iconView = iconView;
        this.sessionInfoLayout = sessionInfoLayout;
        this.ssChannel = ssChannel;
        this.ssCustomerIssue = ssCustomerIssue;
        this.ssCustomerName = ssCustomerName;
        this.ssDeviceName = ssDeviceName;
        this.ssDeviceStatus = ssDeviceStatus;
        this.ssId = ssId;
        this.ssIp = ssIp;
        this.ssLastRemoteSession = ssLastRemoteSession;
        this.ssName = ssName;
        this.ssOs = ssOs;
        this.ssSource = ssSource;
        this.ssStatus = ssStatus;
        this.ssStatusText = ssStatusText;
        this.ssTech = ssTech;
        this.ssTech1 = ssTech1;
        this.ssTech2 = ssTech2;
        this.valueSsChannel = valueSsChannel;
        this.valueSsCustomerIssue = valueSsCustomerIssue;
        this.valueSsCustomerName = valueSsCustomerName;
        this.valueSsDeviceName = valueSsDeviceName;
        this.valueSsDeviceStatus = valueSsDeviceStatus;
        this.valueSsId = valueSsId;
        this.valueSsIp = valueSsIp;
        this.valueSsName = valueSsName;
        this.valueSsOs = valueSsOs;
        this.valueSsRemoteSession = valueSsRemoteSession;
        this.valueSsSource = valueSsSource;
        this.valueSsStatus = valueSsStatus;
        this.valueSsTech1 = valueSsTech1;
        this.valueSsTech2 = valueSsTech2;
        this.valueTech = valueTech;
    }

    /**
     * Returns the exact view handed to bind. After inflate, or inflateWithParent with
     * attachToParent false, this view has no parent yet and the caller must add it to the
     * hierarchy.
     */
    @androidx.annotation.NonNull
    @Override
    public NestedScrollView getRoot() {
        return root;
    }

    /**
     * Inflates with no parent. With no parent, LayoutInflater creates no LayoutParams for the
     * root, so layout_ attributes on the root element only apply once whoever adds it supplies
     * params.
     */
    @androidx.annotation.NonNull
    public static SessionInfoBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflateWithParent(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false. A null parent with attachToParent true
     * makes addView throw NullPointerException.
     */
    @androidx.annotation.NonNull
    public static SessionInfoBinding inflateWithParent(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed so the root gets LayoutParams of the parent's type. false stops the
        // inflater attaching the view itself: with true, inflate would return the parent, and bind
        // would then search and cast the parent instead of the inflated root.
        final View root =  inflater.inflate(R.layout.fragment_session_info, parent, false);
        if (attachToParent) {
            // Added using the params generated above, as the parent's last child.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up every required view under rootView, in field order, and stops at the first missing
     * one. The exception names only that id, so when several views are missing each fix reveals
     * the next. rootView must be a NestedScrollView. The cast comes last, so a missing view is
     * reported before a wrong root type.
     */
    @androidx.annotation.NonNull
    public static SessionInfoBinding bind(@androidx.annotation.NonNull View rootView) {
        // id always holds the id of the lookup in progress. The throw after the block reads it to
        // name the missing view, so set it before each lookup, never after.
        int id = AppResources.Id.custom_filed;
        // Leaving this block by break is the only path to the throw. Reaching the end of the block
        // returns the binding instead.
        missingId: {
        // findChildViewById searches the descendants of rootView, not rootView itself. An id
        // placed on the root element would not be found here.
        final RecyclerView customField = ViewBindings.findChildViewById(rootView, id);
        if (customField == null) {
            break missingId;
        }

        id = AppResources.Id.detail_info_title;
        final TextView detailInfoTitle = ViewBindings.findChildViewById(rootView, id);
        if (detailInfoTitle == null) {
            break missingId;
        }

        id = AppResources.Id.device_icon_view;
        final TextView deviceIconView = ViewBindings.findChildViewById(rootView, id);
        if (deviceIconView == null) {
            break missingId;
        }

        id = AppResources.Id.device_info_layout;
        final ConstraintLayout deviceInfoLayout = ViewBindings.findChildViewById(rootView, id);
        if (deviceInfoLayout == null) {
            break missingId;
        }

        id = AppResources.Id.device_info_title;
        final TextView deviceInfoTitle = ViewBindings.findChildViewById(rootView, id);
        if (deviceInfoTitle == null) {
            break missingId;
        }

        id = AppResources.Id.icon_view;
        final TextView iconView = ViewBindings.findChildViewById(rootView, id);
        if (iconView == null) {
            break missingId;
        }

        id = AppResources.Id.session_info_layout;
        final ConstraintLayout sessionInfoLayout = ViewBindings.findChildViewById(rootView, id);
        if (sessionInfoLayout == null) {
            break missingId;
        }

        id = AppResources.Id.ss_channel;
        final TextView ssChannel = ViewBindings.findChildViewById(rootView, id);
        if (ssChannel == null) {
            break missingId;
        }

        id = AppResources.Id.ss_customer_issue;
        final TextView ssCustomerIssue = ViewBindings.findChildViewById(rootView, id);
        if (ssCustomerIssue == null) {
            break missingId;
        }

        id = AppResources.Id.ss_customer_name;
        final TextView ssCustomerName = ViewBindings.findChildViewById(rootView, id);
        if (ssCustomerName == null) {
            break missingId;
        }

        id = AppResources.Id.ss_device_name;
        final TextView ssDeviceName = ViewBindings.findChildViewById(rootView, id);
        if (ssDeviceName == null) {
            break missingId;
        }

        id = AppResources.Id.ss_device_status;
        final TextView ssDeviceStatus = ViewBindings.findChildViewById(rootView, id);
        if (ssDeviceStatus == null) {
            break missingId;
        }

        id = AppResources.Id.ss_id;
        final TextView ssId = ViewBindings.findChildViewById(rootView, id);
        if (ssId == null) {
            break missingId;
        }

        id = AppResources.Id.ss_ip;
        final TextView ssIp = ViewBindings.findChildViewById(rootView, id);
        if (ssIp == null) {
            break missingId;
        }

        id = AppResources.Id.ss_last_remote_session;
        final TextView ssLastRemoteSession = ViewBindings.findChildViewById(rootView, id);
        if (ssLastRemoteSession == null) {
            break missingId;
        }

        id = AppResources.Id.ss_name;
        final TextView ssName = ViewBindings.findChildViewById(rootView, id);
        if (ssName == null) {
            break missingId;
        }

        id = AppResources.Id.ss_os;
        final TextView ssOs = ViewBindings.findChildViewById(rootView, id);
        if (ssOs == null) {
            break missingId;
        }

        id = AppResources.Id.ss_source;
        final TextView ssSource = ViewBindings.findChildViewById(rootView, id);
        if (ssSource == null) {
            break missingId;
        }

        id = AppResources.Id.ss_status;
        final TextView ssStatus = ViewBindings.findChildViewById(rootView, id);
        if (ssStatus == null) {
            break missingId;
        }

        id = AppResources.Id.ss_status_text;
        final TextView ssStatusText = ViewBindings.findChildViewById(rootView, id);
        if (ssStatusText == null) {
            break missingId;
        }

        id = AppResources.Id.ss_tech;
        final TextView ssTech = ViewBindings.findChildViewById(rootView, id);
        if (ssTech == null) {
            break missingId;
        }

        id = AppResources.Id.ss_tech1;
        final TextView ssTech1 = ViewBindings.findChildViewById(rootView, id);
        if (ssTech1 == null) {
            break missingId;
        }

        id = AppResources.Id.ss_tech2;
        final TextView ssTech2 = ViewBindings.findChildViewById(rootView, id);
        if (ssTech2 == null) {
            break missingId;
        }

        id = AppResources.Id.value_ss_channel;
        final TextView valueSsChannel = ViewBindings.findChildViewById(rootView, id);
        if (valueSsChannel == null) {
            break missingId;
        }

        id = AppResources.Id.value_ss_customer_issue;
        final TextView valueSsCustomerIssue = ViewBindings.findChildViewById(rootView, id);
        if (valueSsCustomerIssue == null) {
            break missingId;
        }

        id = AppResources.Id.value_ss_customer_name;
        final TextView valueSsCustomerName = ViewBindings.findChildViewById(rootView, id);
        if (valueSsCustomerName == null) {
            break missingId;
        }

        id = AppResources.Id.value_ss_device_name;
        final TextView valueSsDeviceName = ViewBindings.findChildViewById(rootView, id);
        if (valueSsDeviceName == null) {
            break missingId;
        }

        id = AppResources.Id.value_ss_device_status;
        final TextView valueSsDeviceStatus = ViewBindings.findChildViewById(rootView, id);
        if (valueSsDeviceStatus == null) {
            break missingId;
        }

        id = AppResources.Id.value_ss_id;
        final TextView valueSsId = ViewBindings.findChildViewById(rootView, id);
        if (valueSsId == null) {
            break missingId;
        }

        id = AppResources.Id.value_ss_ip;
        final TextView valueSsIp = ViewBindings.findChildViewById(rootView, id);
        if (valueSsIp == null) {
            break missingId;
        }

        id = AppResources.Id.value_ss_name;
        final TextView valueSsName = ViewBindings.findChildViewById(rootView, id);
        if (valueSsName == null) {
            break missingId;
        }

        id = AppResources.Id.value_ss_os;
        final TextView valueSsOs = ViewBindings.findChildViewById(rootView, id);
        if (valueSsOs == null) {
            break missingId;
        }

        id = AppResources.Id.value_ss_remote_session;
        final TextView valueSsRemoteSession = ViewBindings.findChildViewById(rootView, id);
        if (valueSsRemoteSession == null) {
            break missingId;
        }

        id = AppResources.Id.value_ss_source;
        final TextView valueSsSource = ViewBindings.findChildViewById(rootView, id);
        if (valueSsSource == null) {
            break missingId;
        }

        id = AppResources.Id.value_ss_status;
        final TextView valueSsStatus = ViewBindings.findChildViewById(rootView, id);
        if (valueSsStatus == null) {
            break missingId;
        }

        id = AppResources.Id.value_ss_tech1;
        final TextView valueSsTech1 = ViewBindings.findChildViewById(rootView, id);
        if (valueSsTech1 == null) {
            break missingId;
        }

        id = AppResources.Id.value_ss_tech2;
        final TextView valueSsTech2 = ViewBindings.findChildViewById(rootView, id);
        if (valueSsTech2 == null) {
            break missingId;
        }

        id = AppResources.Id.value_tech;
        final TextView valueTech = ViewBindings.findChildViewById(rootView, id);
        if (valueTech == null) {
            break missingId;
        }

        // The cast throws ClassCastException if the layout's root element is not a
        // NestedScrollView. The argument order must match the constructor's parameter order.
        return new SessionInfoBinding((NestedScrollView) rootView, customField, detailInfoTitle, deviceIconView, deviceInfoLayout, deviceInfoTitle, iconView, sessionInfoLayout, ssChannel, ssCustomerIssue, ssCustomerName, ssDeviceName, ssDeviceStatus, ssId, ssIp, ssLastRemoteSession, ssName, ssOs, ssSource, ssStatus, ssStatusText, ssTech, ssTech1, ssTech2, valueSsChannel, valueSsCustomerIssue, valueSsCustomerName, valueSsDeviceName, valueSsDeviceStatus, valueSsId, valueSsIp, valueSsName, valueSsOs, valueSsRemoteSession, valueSsSource, valueSsStatus, valueSsTech1, valueSsTech2, valueTech);
        }
        // getResourceName turns the int id into its full package:type/name form, ending in
        // id/ss_ip for ss_ip. It throws Resources.NotFoundException instead if the id is not in
        // rootView's resources.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
