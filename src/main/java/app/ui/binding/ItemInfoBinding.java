/*
 * Binds the item_info layout: a LinearLayout root with description, icon, know_more_business_link
 * and title children, all required. inflate creates the tree and passes it to bind. bind resolves
 * the children one by one and either returns a fully filled holder or throws. The fields are final
 * and public, so callers read views straight off the holder.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class ItemInfoBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView description;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView knowMoreBusinessLink;

    @NonNull
    public final TextView title;

    private ItemInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView description,
            @NonNull ImageView icon, @NonNull TextView knowMoreBusinessLink,
            @NonNull TextView title) {
        this.rootView = rootView;
        this.description = description;
        this.icon = icon;
        this.knowMoreBusinessLink = knowMoreBusinessLink;
        this.title = title;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemInfoBinding bind(@NonNull View rootView) {
        String missingId;
        // Lookups run in the order description, icon, know_more_business_link, title. The first
        // one that returns null stops the chain and leaves its id in id for the error message.
        int id;
        id = R.id.description;
        TextView description = ViewBindings.findChildViewById(rootView, id);
        if (description != null) {
            id = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon != null) {
                id = R.id.know_more_business_link;
                TextView knowMoreBusinessLink = ViewBindings.findChildViewById(rootView, id);
                if (knowMoreBusinessLink != null) {
                    id = R.id.title;
                    TextView title = ViewBindings.findChildViewById(rootView, id);
                    if (title != null) {
                        // The root cast requires a LinearLayout. A different root type raises
                        // ClassCastException even when every child is found.
                        return new ItemInfoBinding((LinearLayout) rootView, description, icon, knowMoreBusinessLink, title);
                    }
                }
            }
        }
        missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ItemInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // A parent, if given, only supplies layout parameters here. addView below does the
        // attaching, so attachToParent true with a null parent fails.
        View root = inflater.inflate(R.layout.item_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
