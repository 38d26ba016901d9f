/*
 * Wraps the script_buttons layout, whose root is a NestedScrollView that must contain the
 * TextViews bt_cmd and bt_powershell and the LinearLayoutCompat ll_top. inflate builds the tree
 * and calls bind, which looks these up in that order. bind throws a NullPointerException naming
 * the first one missing, so the private constructor only receives views that were found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class ScriptButtonsBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final TextView cmdButton;

    @NonNull
    public final TextView powershellButton;

    @NonNull
    public final LinearLayoutCompat toolbarLayout;

    /**
     * Parameters keep the resource-id names while the fields are renamed. Both TextViews share a
     * type, so swapping them at the call in bind would still compile and bind each button to the
     * other's field.
     */
    private ScriptButtonsBinding(@NonNull NestedScrollView rootView, @NonNull TextView btCmd,
            @NonNull TextView btPowershell, @NonNull LinearLayoutCompat llTop) {
        this.rootView = rootView;
        this.cmdButton = btCmd;
        this.powershellButton = btPowershell;
        this.toolbarLayout = llTop;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ScriptButtonsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ScriptButtonsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(AppResources.Layout2.script_buttons, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScriptButtonsBinding bind(@NonNull View rootView) {
        // id tracks the lookup in progress. If bt_cmd is found but bt_powershell is not, the break
        // leaves id at AppResources.Id.bt_powershell, which the throw names.
        int id = AppResources.Id.bt_cmd;
        missingId: {
            TextView btCmd = ViewBindings.findChildViewById(rootView, id);
            if (btCmd == null) {
                break missingId;
            }

            id = AppResources.Id.bt_powershell;
            TextView btPowershell = ViewBindings.findChildViewById(rootView, id);
            if (btPowershell == null) {
                break missingId;
            }

            id = AppResources.Id.ll_top;
            LinearLayoutCompat llTop = ViewBindings.findChildViewById(rootView, id);
            if (llTop == null) {
                break missingId;
            }

            // The root is cast only after all three lookups, so a root that is not a
            // NestedScrollView fails here with a ClassCastException.
            return new ScriptButtonsBinding((NestedScrollView) rootView, btCmd, btPowershell, llTop);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
