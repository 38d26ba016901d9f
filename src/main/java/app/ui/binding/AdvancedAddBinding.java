/*
 * Holds typed references to the views of one layout: a LinearLayout root with a title, an add
 * button, a TableLayout and two edit texts with a label. Callers get an instance from bind on an
 * existing view tree, or from either inflate overload, which inflates the layout and then calls
 * bind. bind looks up six child ids in a fixed order and throws on the first one not found. The
 * constructor is private and only bind calls it, so every returned instance has all fields set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class AdvancedAddBinding implements ViewBinding {
    /**
     * Private and exposed only through getRoot, which narrows the ViewBinding return type to
     * LinearLayout so callers need no cast.
     */
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final TextView addressAddedTitle;

    @NonNull
    public final Button advancedAddBtn;

    @NonNull
    public final TableLayout advancedIp;

    @NonNull
    public final EditText advancedIpText;

    @NonNull
    public final EditText advancedPortText;

    @NonNull
    public final TextView advancedPortTextDesc;

    private AdvancedAddBinding(@NonNull LinearLayout rootView, @NonNull TextView addressAddedTitle,
            @NonNull Button advancedAddBtn, @NonNull TableLayout advancedIp,
            @NonNull EditText advancedIpText, @NonNull EditText advancedPortText,
            @NonNull TextView advancedPortTextDesc) {
        this.root = rootView;
        this.addressAddedTitle = addressAddedTitle;
        this.advancedAddBtn = advancedAddBtn;
        this.advancedIp = advancedIp;
        this.advancedIpText = advancedIpText;
        this.advancedPortText = advancedPortText;
        this.advancedPortTextDesc = advancedPortTextDesc;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static AdvancedAddBinding bind(@NonNull View rootView) {
        // A missing required view leaves the block with its id set for the error below.
        int id;
        missingId: {
            id = AppResources.Id.address_added_title;
            TextView addressAddedTitle = ViewBindings.findChildViewById(rootView, id);
            if (addressAddedTitle == null) {
                break missingId;
            }

            // Lookups run top to bottom and stop at the first miss. For example, with both
            // advanced_add_btn and advanced_port_text absent, the block exits here and only
            // advanced_add_btn is reported.
            id = AppResources.Id.advanced_add_btn;
            Button advancedAddBtn = ViewBindings.findChildViewById(rootView, id);
            if (advancedAddBtn == null) {
                break missingId;
            }

            id = AppResources.Id.advanced_ip;
            TableLayout advancedIp = ViewBindings.findChildViewById(rootView, id);
            if (advancedIp == null) {
                break missingId;
            }

            id = AppResources.Id.advanced_ip_text;
            EditText advancedIpText = ViewBindings.findChildViewById(rootView, id);
            if (advancedIpText == null) {
                break missingId;
            }

            id = AppResources.Id.advanced_port_text;
            EditText advancedPortText = ViewBindings.findChildViewById(rootView, id);
            if (advancedPortText == null) {
                break missingId;
            }

            id = AppResources.Id.advanced_port_text_desc;
            TextView advancedPortTextDesc = ViewBindings.findChildViewById(rootView, id);
            if (advancedPortTextDesc == null) {
                break missingId;
            }

            // The LinearLayout cast runs only after all six lookups succeed. A root of another
            // type therefore fails with ClassCastException, not the missing-view error.
            return new AdvancedAddBinding((LinearLayout) rootView, addressAddedTitle, advancedAddBtn,
                    advancedIp, advancedIpText, advancedPortText, advancedPortTextDesc);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static AdvancedAddBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater does not apply the root's layout_ attributes, and the
        // returned root is detached until the caller adds it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AdvancedAddBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is fixed to false so the inflater returns the layout root, which bind
        // needs, rather than the parent. The parent is still passed so the root gets matching
        // layout params.
        View root = inflater.inflate(AppResources.Layout2.advanced_add, parent, false);
        if (attachToParent) {
            // Passing true requires a non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }
}
