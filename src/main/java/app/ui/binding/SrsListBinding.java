/*
 * Binds a list screen with a LinearLayout root holding a RecyclerView, an icon, a name label, a
 * create button and an empty-state tip. inflate builds the tree and hands its root to bind. bind
 * checks the five children with nested if statements, each level entered only when the previous
 * lookup succeeded. Falling out of any level reaches a single throw that names the ID that failed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.galsario.remote.AppResources;

/**
 * 返回SrsListBinding实例。
 * ```
 * SrsListBinding binding = SrsListBinding.inflate(getLayoutInflater());
 * // 你也可以动态地创建;`binding = SrsListBinding.inflate(getLayoutInflater(), parent, false)`
 * ```
 *
 */
public final class SrsListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    /**
     * Named recyclerView but found under the ID rv.
     */
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final ImageView srsIcon;

    @NonNull
    public final TextView srsName;

    /**
     * Typed as MaterialButton, so the view with ID tv_create must be one, or the assignment in
     * bind throws ClassCastException.
     */
    @NonNull
    public final MaterialButton tvCreate;

    @NonNull
    public final TextView tvEmptyTip;

    private SrsListBinding(@NonNull LinearLayout root, @NonNull RecyclerView recyclerView,
            @NonNull ImageView srsIcon, @NonNull TextView srsName,
            @NonNull MaterialButton tvCreate, @NonNull TextView tvEmptyTip) {
        this.root = root;
        this.recyclerView = recyclerView;
        this.srsIcon = srsIcon;
        this.srsName = srsName;
        this.tvCreate = tvCreate;
        this.tvEmptyTip = tvEmptyTip;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static SrsListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SrsListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflate call never attaches, so bind gets the layout root; attaching happens below
        // and needs a non-null parent.
        View root = inflater.inflate(AppResources.Layout2.srs_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SrsListBinding bind(@NonNull View rootView) {
        int id;
        // id is overwritten before each lookup, so after a failure it holds the ID of that lookup
        // only.
        id = AppResources.Id.rv;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
        // Each nesting level runs only when the previous view was found. Leaving any level skips
        // the return and lands on the throw below.
        if (recyclerView != null) {
            id = AppResources.Id.srs_icon;
            ImageView srsIcon = ViewBindings.findChildViewById(rootView, id);
            if (srsIcon != null) {
                id = AppResources.Id.srs_name;
                TextView srsName = ViewBindings.findChildViewById(rootView, id);
                if (srsName != null) {
                    id = AppResources.Id.tv_create;
                    MaterialButton tvCreate = ViewBindings.findChildViewById(rootView, id);
                    if (tvCreate != null) {
                        id = AppResources.Id.tv_empty_tip;
                        TextView tvEmptyTip = ViewBindings.findChildViewById(rootView, id);
                        if (tvEmptyTip != null) {
                            // Innermost point, reached only when all five lookups returned
                            // non-null; the root must be a LinearLayout for the cast.
                            return new SrsListBinding((LinearLayout) rootView, recyclerView, srsIcon, srsName, tvCreate, tvEmptyTip);
                        }
                    }
                }
            }
        }
        // For example, if rv, srs_icon and srs_name resolve but tv_create does not, id holds
        // tv_create and the message names it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
