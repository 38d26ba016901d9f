/*
 * Binds a layout rooted in a LinearLayoutCompat that holds a Toolbar and a FrameLayout, exposing
 * both. The inflate overloads funnel into bind, which looks up the FrameLayout under the content
 * id first and the toolbar second. It then returns the binding or throws with the name of the
 * first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class ToolbarContentBinding2 implements ViewBinding {
    @NonNull
    private final LinearLayoutCompat root;

    @NonNull
    public final FrameLayout content;

    @NonNull
    public final Toolbar toolbar;

    private ToolbarContentBinding2(@NonNull LinearLayoutCompat root, @NonNull FrameLayout content,
            @NonNull Toolbar toolbar) {
        this.root = root;
        this.content = content;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return root;
    }

    @NonNull
    public static ToolbarContentBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ToolbarContentBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false so the returned view is the layout root, which bind
        // expects; attaching happens below only on request.
        View root = inflater.inflate(AppResources.Layout2.toolbar_content2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ToolbarContentBinding2 bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = AppResources.Id.content;
            // The content id also appears in other layouts here, but the search runs only under
            // rootView, and the match is typed as a FrameLayout for this layout.
            FrameLayout content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = AppResources.Id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The root is cast last, after both children are confirmed, so a missing id is
            // reported ahead of a wrong root type.
            return new ToolbarContentBinding2((LinearLayoutCompat) rootView, content, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
