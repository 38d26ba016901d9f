/*
 * Binds the device_info layout to typed fields: a LinearLayout root, apply and reset texts, a
 * button ConstraintLayout, an empty view, and six ItemSelectBinding2 sub-bindings for the
 * computer, device, group, ip, notes and user rows. Both inflate overloads build the view tree and
 * hand it to bind. bind looks up each id under the root and throws on the first one it cannot
 * find, so an instance only exists with every field non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class DeviceInfoBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView applyText;

    @NonNull
    public final ConstraintLayout btnLayout;

    @NonNull
    public final ItemSelectBinding2 computerItem;

    @NonNull
    public final ItemSelectBinding2 deviceItem;

    @NonNull
    public final View emptyView;

    @NonNull
    public final ItemSelectBinding2 groupItem;

    @NonNull
    public final ItemSelectBinding2 ipItem;

    @NonNull
    public final ItemSelectBinding2 notesItem;

    @NonNull
    public final TextView resetText;

    @NonNull
    public final ItemSelectBinding2 userItem;

    /**
     * Private, so the only way to get an instance is through bind, after each view has been found.
     */
    private DeviceInfoBinding(
            @NonNull LinearLayout rootView,
            @NonNull TextView apply,
            @NonNull ConstraintLayout btnLayout,
            @NonNull ItemSelectBinding2 computer,
            @NonNull ItemSelectBinding2 device,
            @NonNull View emptyView,
            @NonNull ItemSelectBinding2 group,
            @NonNull ItemSelectBinding2 ip,
            @NonNull ItemSelectBinding2 notes,
            @NonNull TextView reset,
            @NonNull ItemSelectBinding2 user) {
        this.rootView = rootView;
        this.applyText = apply;
        this.btnLayout = btnLayout;
        this.computerItem = computer;
        this.deviceItem = device;
        this.emptyView = emptyView;
        this.groupItem = group;
        this.ipItem = ip;
        this.notesItem = notes;
        this.resetText = reset;
        this.userItem = user;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DeviceInfoBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, LayoutInflater creates no parent-derived layout params for the root
        // until something adds it to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DeviceInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, so parent only supplies layout params; attaching is
        // done by hand below, after inflation succeeds.
        View root = inflater.inflate(AppResources.Layout2.device_info, parent, false);
        // Precondition: parent must be non-null when attachToParent is true, or addView throws
        // NullPointerException. The view is attached before bind runs, so a bind failure still
        // leaves it in the parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DeviceInfoBinding bind(@NonNull View rootView) {
        // On the first missing view, break out with its id.
        int id;
        // id always holds the id of the view last looked up, so after a break it names the missing
        // one. Lookups run in a fixed order, so if apply and reset are both absent the error
        // reports apply.
        missingId: {
            id = AppResources.Id.apply;
            TextView applyText = ViewBindings.findChildViewById(rootView, id);
            if (applyText == null) {
                break missingId;
            }

            id = AppResources.Id.btn_layout;
            ConstraintLayout btnLayout = ViewBindings.findChildViewById(rootView, id);
            if (btnLayout == null) {
                break missingId;
            }

            id = AppResources.Id.computer;
            View computerItem = ViewBindings.findChildViewById(rootView, id);
            if (computerItem == null) {
                break missingId;
            }
            // The found row view is wrapped in its own ItemSelectBinding2; the same step repeats
            // for the device, group, ip, notes and user rows.
            ItemSelectBinding2 binding_computerItem = ItemSelectBinding2.bind(computerItem);

            id = AppResources.Id.device;
            View deviceItem = ViewBindings.findChildViewById(rootView, id);
            if (deviceItem == null) {
                break missingId;
            }
            ItemSelectBinding2 binding_deviceItem = ItemSelectBinding2.bind(deviceItem);

            id = AppResources.Id.empty_view;
            View emptyView = ViewBindings.findChildViewById(rootView, id);
            if (emptyView == null) {
                break missingId;
            }

            id = AppResources.Id.group;
            View groupItem = ViewBindings.findChildViewById(rootView, id);
            if (groupItem == null) {
                break missingId;
            }
            ItemSelectBinding2 binding_groupItem = ItemSelectBinding2.bind(groupItem);

            id = AppResources.Id.ip;
            View ipItem = ViewBindings.findChildViewById(rootView, id);
            if (ipItem == null) {
                break missingId;
            }
            ItemSelectBinding2 binding_ipItem = ItemSelectBinding2.bind(ipItem);

            id = AppResources.Id.notes;
            View notesItem = ViewBindings.findChildViewById(rootView, id);
            if (notesItem == null) {
                break missingId;
            }
            ItemSelectBinding2 binding_notesItem = ItemSelectBinding2.bind(notesItem);

            id = AppResources.Id.reset;
            TextView resetText = ViewBindings.findChildViewById(rootView, id);
            if (resetText == null) {
                break missingId;
            }

            id = AppResources.Id.user;
            View userItem = ViewBindings.findChildViewById(rootView, id);
            if (userItem == null) {
                break missingId;
            }
            ItemSelectBinding2 binding_userItem = ItemSelectBinding2.bind(userItem);

            // The root is cast without a check, so a root that is not a LinearLayout fails here
            // with ClassCastException rather than the missing-view error.
            return new DeviceInfoBinding((LinearLayout) rootView, applyText, btnLayout,
                    binding_computerItem, binding_deviceItem, emptyView, binding_groupItem,
                    binding_ipItem, binding_notesItem, resetText, binding_userItem);
        }
        // Reached only through a break; getResourceName turns the numeric id into its
        // package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
