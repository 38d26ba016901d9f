/*
 * Binds the sos_subscription layout, a LinearLayout root with one text view and one button.
 * inflate creates the tree and hands the root to bind, which finds both children by id and stores
 * them in final fields. If either is missing, bind throws a NullPointerException naming the
 * missing resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class SosSubscriptionBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView sosSubscriptionInvalid;

    @NonNull
    public final Button sosSubscriptionLearnMore;

    private SosSubscriptionBinding(@NonNull LinearLayout rootView,
            @NonNull TextView sosSubscriptionInvalid, @NonNull Button sosSubscriptionLearnMore) {
        this.rootView = rootView;
        this.sosSubscriptionInvalid = sosSubscriptionInvalid;
        this.sosSubscriptionLearnMore = sosSubscriptionLearnMore;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SosSubscriptionBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing required view.
        int id;
        // id is updated before each search, so a break carries the failing id out of the block. If
        // sos_subscription_invalid is absent, the button is never searched for.
        missingId: {
            id = R.id.sos_subscription_invalid;
            TextView sosSubscriptionInvalid = ViewBindings.findChildViewById(rootView, id);
            if (sosSubscriptionInvalid == null) {
                break missingId;
            }

            id = R.id.sos_subscription_learn_more;
            Button sosSubscriptionLearnMore = ViewBindings.findChildViewById(rootView, id);
            if (sosSubscriptionLearnMore == null) {
                break missingId;
            }

            // Cast after both lookups succeed. A root that is not a LinearLayout throws
            // ClassCastException here.
            return new SosSubscriptionBinding((LinearLayout) rootView, sosSubscriptionInvalid,
                    sosSubscriptionLearnMore);
        }
        // getResourceName gives the package:type/entry form of the id, so the message identifies
        // the layout entry.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static SosSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent or attachment, so the root has no container-specific layout
        // params until the caller adds it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SosSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Supplying parent with attach false gives the root params matching parent. The explicit
        // addView then attaches it, and parent must be non-null in that case.
        View root = inflater.inflate(R.layout.sos_subscription, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
