/*
 * Holds typed references to the views of the account_table layout so callers can use them without
 * looking them up again. Either inflate overload builds the layout and passes its root to bind.
 * bind looks up each required child by id, throws a NullPointerException naming the first one that
 * is missing, and only then constructs the binding. The root must be a TableLayout, which getRoot
 * returns for adding to a screen or dialog. All fields are final, so a binding describes one
 * inflated tree for its whole life.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class AccountTableBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot, typed as the concrete TableLayout so callers need
     * no cast.
     */
    @NonNull
    private final TableLayout rootView;

    @NonNull
    public final TextView accountText;

    /**
     * Bound as the whole TableRow rather than a text view, so the row itself can be shown, hidden
     * or styled.
     */
    @NonNull
    public final TableRow gateway;

    @NonNull
    public final TextView gatewayText;

    @NonNull
    public final TextView nameText;

    private AccountTableBinding(@NonNull final TableLayout rootView, @NonNull final TextView accountText,
                                @NonNull final TableRow gateway, @NonNull final TextView gatewayText,
                                @NonNull final TextView nameText) {
        this.rootView = rootView;
        this.accountText = accountText;
        this.gateway = gateway;
        this.gatewayText = gatewayText;
        this.nameText = nameText;
    }

    @Override
    @NonNull
    public TableLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AccountTableBinding inflate(@NonNull final LayoutInflater inflater) {
        // Builds a detached tree with no parent, so the XML root's layout params are not resolved
        // against any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AccountTableBinding inflate(@NonNull final LayoutInflater inflater,
                                              @Nullable final ViewGroup parent, final boolean attachToParent) {
        // The inflater's attach flag is false even when attaching is requested, so parent only
        // supplies layout params. Attaching is done below by addView, and a true flag needs a
        // non-null parent.
        final View root = inflater.inflate(AppResources.Layout2.account_table, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AccountTableBinding bind(@NonNull final View rootView) {
        // Checks run in field order, so when several views are missing the exception names the
        // first, e.g. account_text before gateway.
        final TextView accountText = ViewBindings.findChildViewById(rootView, AppResources.Id.account_text);
        if (accountText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(
                    rootView.getResources().getResourceName(AppResources.Id.account_text)));
        }
        final TableRow gateway = ViewBindings.findChildViewById(rootView, AppResources.Id.gateway);
        if (gateway == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(
                    rootView.getResources().getResourceName(AppResources.Id.gateway)));
        }
        final TextView gatewayText = ViewBindings.findChildViewById(rootView, AppResources.Id.gateway_text);
        if (gatewayText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(
                    rootView.getResources().getResourceName(AppResources.Id.gateway_text)));
        }
        final TextView nameText = ViewBindings.findChildViewById(rootView, AppResources.Id.name_text);
        if (nameText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(
                    rootView.getResources().getResourceName(AppResources.Id.name_text)));
        }
        // The cast requires the layout root to be a TableLayout; any other root type throws
        // ClassCastException.
        return new AccountTableBinding((TableLayout) rootView, accountText, gateway, gatewayText, nameText);
    }
}
