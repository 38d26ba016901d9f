/*
 * Binds the tip layout: a FrameLayout root with a close Button, an icon ImageView and a text
 * TextView, all required. inflate builds the tree and calls bind. bind finds the three children in
 * order and throws a NullPointerException naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class TipBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final Button closeButton;

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final TextView textView;

    private TipBinding(@NonNull FrameLayout rootView, @NonNull Button btTipClose,
            @NonNull ImageView ivTipIcon, @NonNull TextView tvTipTxt) {
        this.rootView = rootView;
        this.closeButton = btTipClose;
        this.iconView = ivTipIcon;
        this.textView = tvTipTxt;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TipBinding bind(@NonNull View rootView) {
        String missingId;
        // id follows each lookup so the failure path reports the right view. With bt_tip_close and
        // iv_tip_icon found but tv_tip_txt missing, id is R.id.tv_tip_txt.
        int id;
        id = R.id.bt_tip_close;
        Button closeButton = ViewBindings.findChildViewById(rootView, id);
        if (closeButton != null) {
            id = R.id.iv_tip_icon;
            ImageView iconView = ViewBindings.findChildViewById(rootView, id);
            if (iconView != null) {
                id = R.id.tv_tip_txt;
                TextView textView = ViewBindings.findChildViewById(rootView, id);
                if (textView != null) {
                    // The root must be a FrameLayout, or this cast throws ClassCastException.
                    return new TipBinding((FrameLayout) rootView, closeButton, iconView, textView);
                }
            }
        }
        missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static TipBinding inflate(@NonNull LayoutInflater inflater) {
        // This detached form uses no parent and does no attaching, so the caller adds getRoot() to
        // a container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TipBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // A non-null parent only supplies layout parameters here. Attaching is left to addView
        // below.
        View root = inflater.inflate(R.layout.tip, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
