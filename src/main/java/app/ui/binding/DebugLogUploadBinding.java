/*
 * Gives typed access to the thirteen views of the debugLogUpload layout, whose root is a
 * ScrollView. The inflate overloads build the tree and pass its root to bind. bind looks up each
 * required child by id in a fixed order, stopping at the first one that is absent and throwing a
 * NullPointerException that carries its resource name. When every child is found, bind hands them
 * to the private constructor, which stores them in public final fields for callers to read
 * directly.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.galsario.remote.AppResources;

/**
 * getRoot is typed as ScrollView, matching the cast bind applies to the root it is given.
 */
public final class DebugLogUploadBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final TextView copy;

    /**
     * Typed as LinearLayout, not as a button. The view with this id must be a LinearLayout in the
     * layout, or the assignment from findChildViewById fails with ClassCastException.
     */
    @NonNull
    public final LinearLayout email;

    @NonNull
    public final TextView openLog;

    /**
     * Typed as MaterialButton rather than Button, so Material-specific methods can be called
     * without a cast. sendDebugLogEmail is typed the same way.
     */
    @NonNull
    public final MaterialButton sendDebugLog;

    @NonNull
    public final TextView sendDebugLogDesc;

    @NonNull
    public final MaterialButton sendDebugLogEmail;

    @NonNull
    public final TextView sendDebugLogEmailDesc;

    @NonNull
    public final TextView successId;

    @NonNull
    public final TextView successTip;

    @NonNull
    public final TextView uploadError;

    @NonNull
    public final ProgressBar uploadProgressBar;

    @NonNull
    public final RelativeLayout uploadSuccessLayout;

    @NonNull
    public final TextView uploading;

    /**
     * Private. bind is its only caller, and it passes fourteen references, none of them null.
     */
    private DebugLogUploadBinding(@NonNull ScrollView rootView, @NonNull TextView copy,
            @NonNull LinearLayout email, @NonNull TextView openLog,
            @NonNull MaterialButton sendDebugLog, @NonNull TextView sendDebugLogDesc,
            @NonNull MaterialButton sendDebugLogEmail, @NonNull TextView sendDebugLogEmailDesc,
            @NonNull TextView successId, @NonNull TextView successTip,
            @NonNull TextView uploadError, @NonNull ProgressBar uploadProgressBar,
            @NonNull RelativeLayout uploadSuccessLayout, @NonNull TextView uploading) {
        this.rootView = rootView;
        this.copy = copy;
        this.email = email;
        this.openLog = openLog;
        this.sendDebugLog = sendDebugLog;
        this.sendDebugLogDesc = sendDebugLogDesc;
        this.sendDebugLogEmail = sendDebugLogEmail;
        this.sendDebugLogEmailDesc = sendDebugLogEmailDesc;
        this.successId = successId;
        this.successTip = successTip;
        this.uploadError = uploadError;
        this.uploadProgressBar = uploadProgressBar;
        this.uploadSuccessLayout = uploadSuccessLayout;
        this.uploading = uploading;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attach, so the caller must add getRoot to a container.
     */
    @NonNull
    public static DebugLogUploadBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DebugLogUploadBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can build matching layout params. Passing
        // false keeps the returned view as the layout root, which bind then reads.
        View root = inflater.inflate(AppResources.Layout.debugLogUpload, parent, false);
        // A non-null parent is required when attachToParent is true, since addView is called on
        // it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be this layout's ScrollView root. The lookups search below it, and a different
     * root type makes the cast at construction throw.
     */
    @NonNull
    public static DebugLogUploadBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first required view that is missing.
        int id;
        // Each step sets id before its lookup, so a break leaves id on the absent view. Example:
        // if copy, email and openLog exist but sendDebugLog does not, control exits with id equal
        // to AppResources.Id.sendDebugLog, and the nine later lookups are skipped.
        missingId: {
            id = AppResources.Id.copy;
            TextView copy = ViewBindings.findChildViewById(rootView, id);
            if (copy == null) {
                break missingId;
            }

            id = AppResources.Id.email;
            LinearLayout email = ViewBindings.findChildViewById(rootView, id);
            if (email == null) {
                break missingId;
            }

            id = AppResources.Id.openLog;
            TextView openLog = ViewBindings.findChildViewById(rootView, id);
            if (openLog == null) {
                break missingId;
            }

            id = AppResources.Id.sendDebugLog;
            MaterialButton sendDebugLog = ViewBindings.findChildViewById(rootView, id);
            if (sendDebugLog == null) {
                break missingId;
            }

            id = AppResources.Id.sendDebugLogDesc;
            TextView sendDebugLogDesc = ViewBindings.findChildViewById(rootView, id);
            if (sendDebugLogDesc == null) {
                break missingId;
            }

            id = AppResources.Id.sendDebugLogEmail;
            MaterialButton sendDebugLogEmail = ViewBindings.findChildViewById(rootView, id);
            if (sendDebugLogEmail == null) {
                break missingId;
            }

            id = AppResources.Id.sendDebugLogEmailDesc;
            TextView sendDebugLogEmailDesc = ViewBindings.findChildViewById(rootView, id);
            if (sendDebugLogEmailDesc == null) {
                break missingId;
            }

            id = AppResources.Id.successId;
            TextView successId = ViewBindings.findChildViewById(rootView, id);
            if (successId == null) {
                break missingId;
            }

            id = AppResources.Id.successTip;
            TextView successTip = ViewBindings.findChildViewById(rootView, id);
            if (successTip == null) {
                break missingId;
            }

            id = AppResources.Id.uploadError;
            TextView uploadError = ViewBindings.findChildViewById(rootView, id);
            if (uploadError == null) {
                break missingId;
            }

            id = AppResources.Id.uploadProgressBar;
            // The view with this id must also be a ProgressBar in the layout. A type mismatch
            // surfaces as ClassCastException at this assignment, not as the missing-view
            // exception.
            ProgressBar uploadProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (uploadProgressBar == null) {
                break missingId;
            }

            id = AppResources.Id.uploadSuccessLayout;
            RelativeLayout uploadSuccessLayout = ViewBindings.findChildViewById(rootView, id);
            if (uploadSuccessLayout == null) {
                break missingId;
            }

            id = AppResources.Id.uploading;
            TextView uploading = ViewBindings.findChildViewById(rootView, id);
            if (uploading == null) {
                break missingId;
            }

            // Reached only when all thirteen lookups returned non-null. The argument order must
            // follow the constructor, because most parameters share the TextView type.
            return new DebugLogUploadBinding((ScrollView) rootView, copy, email, openLog,
                    sendDebugLog, sendDebugLogDesc, sendDebugLogEmail, sendDebugLogEmailDesc,
                    successId, successTip, uploadError, uploadProgressBar, uploadSuccessLayout,
                    uploading);
        }
        // getResourceName maps the int id to package:type/entry form, so a missing sendDebugLog
        // yields a message ending in id/sendDebugLog.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
