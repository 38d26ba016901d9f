/*
 * Binds the no_subscription layout, giving typed access to its NestedScrollView root, the
 * learn_more button and the no_subscription text view. inflate and inflateWithParent inflate the
 * layout and hand the result to bind. bind checks the required children in order and throws a
 * NullPointerException naming the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class NoSubscriptionBinding implements ViewBinding {
    @androidx.annotation.NonNull
    private final NestedScrollView root;

    /**
     * Same object as root: the layout's root view doubles as the content container, so it is never
     * looked up by ID.
     */
    @androidx.annotation.NonNull
    public final NestedScrollView contentLayout;

    @androidx.annotation.NonNull
    public final Button learnMore;

    @androidx.annotation.NonNull
    public final TextView noSubscription;

    private NoSubscriptionBinding(@androidx.annotation.NonNull NestedScrollView rootView,
            @androidx.annotation.NonNull NestedScrollView contentLayout, @androidx.annotation.NonNull Button learnMore,
            @androidx.annotation.NonNull TextView noSubscription) {
        this.root = rootView;
        this.contentLayout = contentLayout;
        this.learnMore = learnMore;
        this.noSubscription = noSubscription;
    }

    @androidx.annotation.NonNull
    @Override
    public NestedScrollView getRoot() {
        return root;
    }

    @androidx.annotation.NonNull
    public static NoSubscriptionBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // With a null parent the inflater has no ViewGroup to generate layout params from, so the
        // root's own layout attributes are not applied.
        return inflateWithParent(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static NoSubscriptionBinding inflateWithParent(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        final View root =  inflater.inflate(AppResources.Layout.no_subscription, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static NoSubscriptionBinding bind(@androidx.annotation.NonNull View rootView) {
        // The cast happens before any child lookup, so a root that is not a NestedScrollView fails
        // with ClassCastException rather than a missing-ID error.
        final NestedScrollView root = (NestedScrollView) rootView;
        int id = AppResources.Id.learn_more;
        missingId: {
        final Button learnMore = ViewBindings.findChildViewById(rootView, id);
        if (learnMore == null) {
            break missingId;
        }

        id = AppResources.Id.no_subscription;
        final TextView noSubscription = ViewBindings.findChildViewById(rootView, id);
        if (noSubscription == null) {
            break missingId;
        }

        // root is passed twice, filling both the private root and the public contentLayout.
        return new NoSubscriptionBinding(root, root, learnMore, noSubscription);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
