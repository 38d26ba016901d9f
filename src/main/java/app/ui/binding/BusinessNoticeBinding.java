/*
 * Holds typed references to the title, message and two button text views of the business notice
 * layout, so callers reach them without repeated lookups. Both inflate overloads create the view
 * tree and pass its root to bind. bind looks up each child by ID in a fixed order and builds the
 * instance only when all four are found. A missing child ends binding with an exception naming
 * that child's ID, so no partly filled instance is returned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

/**
 * 返回BusinessNoticeBinding实例。
 * ```
 * BusinessNoticeBinding binding = BusinessNoticeBinding.inflate(getLayoutInflater());
 * // 你也可以动态地创建;`binding = BusinessNoticeBinding.inflate(getLayoutInflater(), parent, false)`
 * ```
 *
 */
public final class BusinessNoticeBinding implements ViewBinding {
    /**
     * Top-level view of the layout, returned by getRoot; bind fills it by casting the given root
     * view to LinearLayout.
     */
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final TextView btnContinue;

    @NonNull
    public final TextView btnOpenBusiness;

    @NonNull
    public final TextView message;

    @NonNull
    public final TextView title;

    private BusinessNoticeBinding(@NonNull LinearLayout root, @NonNull TextView btnContinue,
            @NonNull TextView btnOpenBusiness, @NonNull TextView message, @NonNull TextView title) {
        this.root = root;
        this.btnContinue = btnContinue;
        this.btnOpenBusiness = btnOpenBusiness;
        this.message = message;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static BusinessNoticeBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout parameters from a container and is
        // attached nowhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BusinessNoticeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation here never attaches, because attaching during inflate would return the parent
        // instead of the layout's root. Passing the parent still lets it supply layout parameters.
        // When attachToParent is true, parent must be non-null because addView is then called on
        // it.
        View root = inflater.inflate(AppResources.Layout2.business_notice, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BusinessNoticeBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this block while id still holds the ID just searched,
        // so the code after it reports the first missing view. For example, if btn_continue is
        // found but btn_open_business is not, the message names btn_open_business.
        missingId: {
            id = AppResources.Id.btn_continue;
            TextView btnContinue = ViewBindings.findChildViewById(rootView, id);
            if (btnContinue == null) {
                break missingId;
            }

            id = AppResources.Id.btn_open_business;
            TextView btnOpenBusiness = ViewBindings.findChildViewById(rootView, id);
            if (btnOpenBusiness == null) {
                break missingId;
            }

            id = AppResources.Id.message;
            TextView message = ViewBindings.findChildViewById(rootView, id);
            if (message == null) {
                break missingId;
            }

            id = AppResources.Id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // Reached only when all four children were found; the cast throws ClassCastException
            // if the root view is not a LinearLayout.
            return new BusinessNoticeBinding((LinearLayout) rootView, btnContinue, btnOpenBusiness, message, title);
        }
        // getResourceName turns the numeric ID into its package:type/entry form so the error is
        // readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
