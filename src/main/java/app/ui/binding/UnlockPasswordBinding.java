/*
 * Binds the unlock password layout: a NestedScrollView root containing an account text view and a
 * TextInputLayout for the password. inflate creates the tree and passes its root to bind. bind
 * looks up the account view, takes the scroll layout from the root itself, and then finds the
 * input. It throws on the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.galsario.remote.AppResources;

/**
 * 返回UnlockPasswordBinding实例。
 * ```
 * UnlockPasswordBinding binding = UnlockPasswordBinding.inflate(getLayoutInflater());
 * // 你也可以动态地创建;`binding = UnlockPasswordBinding.inflate(getLayoutInflater(), parent, false)`
 * ```
 *
 */
public final class UnlockPasswordBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView root;

    @NonNull
    public final TextView account;

    /**
     * Same object as root; bind takes it from the root view rather than by ID.
     */
    @NonNull
    public final NestedScrollView layout;

    @NonNull
    public final TextInputLayout unlockPwdEdit;

    private UnlockPasswordBinding(@NonNull NestedScrollView root, @NonNull TextView account,
            @NonNull NestedScrollView layout, @NonNull TextInputLayout unlockPwdEdit) {
        this.root = root;
        this.account = account;
        this.layout = layout;
        this.unlockPwdEdit = unlockPwdEdit;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return root;
    }

    @NonNull
    public static UnlockPasswordBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root is created detached and gets no container layout parameters.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static UnlockPasswordBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached so bind receives the layout root; when attachToParent is true,
        // parent must be non-null.
        View root = inflater.inflate(AppResources.Layout2.unlock_password, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UnlockPasswordBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Looked up before the root cast, so a missing account view is reported even if the
            // root has the wrong type.
            id = AppResources.Id.account;
            TextView account = ViewBindings.findChildViewById(rootView, id);
            if (account == null) {
                break missingId;
            }

            // The root view itself is the scrolling layout
            NestedScrollView layout = (NestedScrollView) rootView;
            // A root that is not a NestedScrollView has already thrown ClassCastException at the
            // cast above, before this lookup runs.
            id = AppResources.Id.unlock_pwd_edit;
            // Assigning to TextInputLayout inserts a cast, so a view of another type under this ID
            // throws ClassCastException.
            TextInputLayout unlockPwdEdit = ViewBindings.findChildViewById(rootView, id);
            if (unlockPwdEdit == null) {
                break missingId;
            }

            // layout is passed for both the root and layout parameters, so both fields refer to
            // one view.
            return new UnlockPasswordBinding(layout, account, layout, unlockPwdEdit);
        }
        // Only account or unlock_pwd_edit can reach this point, because layout needs no lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
