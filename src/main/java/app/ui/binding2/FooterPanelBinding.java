package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.pad.v2.R;

/**
 * Binds R.layout.footer_panel, the footer of the session toolbar panel: its items, the user name
 * and the view-only icon.
 */
public final class FooterPanelBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView fileTransferItem;

    @NonNull
    public final TextView infoItem;

    @NonNull
    public final TextView manageItem;

    @NonNull
    public final TextView recordItem;

    @NonNull
    public final TextView shellItem;

    @NonNull
    public final TextView userNameText;

    @NonNull
    public final ImageView viewOnlyIcon;

    private FooterPanelBinding(@NonNull LinearLayout rootView, @NonNull TextView fileTransferItem,
                @NonNull TextView infoItem, @NonNull TextView manageItem, @NonNull TextView
                recordItem, @NonNull TextView shellItem, @NonNull TextView userNameText, @NonNull
                ImageView viewOnlyIcon) {
        this.rootView = rootView;
        this.fileTransferItem = fileTransferItem;
        this.infoItem = infoItem;
        this.manageItem = manageItem;
        this.recordItem = recordItem;
        this.shellItem = shellItem;
        this.userNameText = userNameText;
        this.viewOnlyIcon = viewOnlyIcon;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FooterPanelBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.file_transfer_item;
            TextView fileTransferItem = ViewBindings.findChildViewById(rootView, id);
            if (fileTransferItem == null) {
                break missingId;
            }

            id = R.id.info_item;
            TextView infoItem = ViewBindings.findChildViewById(rootView, id);
            if (infoItem == null) {
                break missingId;
            }

            id = R.id.manage_item;
            TextView manageItem = ViewBindings.findChildViewById(rootView, id);
            if (manageItem == null) {
                break missingId;
            }

            id = R.id.record_item;
            TextView recordItem = ViewBindings.findChildViewById(rootView, id);
            if (recordItem == null) {
                break missingId;
            }

            id = R.id.shell_item;
            TextView shellItem = ViewBindings.findChildViewById(rootView, id);
            if (shellItem == null) {
                break missingId;
            }

            id = R.id.user_name_text;
            TextView userNameText = ViewBindings.findChildViewById(rootView, id);
            if (userNameText == null) {
                break missingId;
            }

            id = R.id.view_only_icon;
            ImageView viewOnlyIcon = ViewBindings.findChildViewById(rootView, id);
            if (viewOnlyIcon == null) {
                break missingId;
            }

            return new FooterPanelBinding((LinearLayout) rootView, fileTransferItem, infoItem, manageItem, recordItem, shellItem, userNameText, viewOnlyIcon);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static FooterPanelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FooterPanelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.footer_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
