/*
 * Wraps an inflated article layout whose root is a NestedScrollView and exposes six required child
 * views (a button, an image and four text views) as final fields. Either inflate overload loads
 * the layout and hands the root to bind, which looks up each child by resource id and builds the
 * instance. bind can also be called directly on a view inflated elsewhere. The object only holds
 * references and never looks them up again, so it reflects the view tree as it was at bind time.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class ArticleBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView root;

    @NonNull
    public final Button buttonLink;

    @NonNull
    public final TextView content;

    @NonNull
    public final ImageView img;

    @NonNull
    public final TextView textLink;

    @NonNull
    public final TextView time;

    @NonNull
    public final TextView title;

    private ArticleBinding(@NonNull NestedScrollView root, @NonNull Button buttonLink,
            @NonNull TextView content, @NonNull ImageView img, @NonNull TextView textLink,
            @NonNull TextView time, @NonNull TextView title) {
        this.root = root;
        this.buttonLink = buttonLink;
        this.content = content;
        this.img = img;
        this.textLink = textLink;
        this.time = time;
        this.title = title;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return root;
    }

    @NonNull
    public static ArticleBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and stays
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ArticleBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while forcing attachToRoot false lets the inflater derive layout params
        // from parent without adding the view. Adding is done separately below, so bind always
        // receives the layout root itself. When attachToParent is true, parent must not be null.
        View root = inflater.inflate(AppResources.Layout2.article, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ArticleBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its id in id before searching. A break out of this block therefore
        // leaves id naming the first missing view, and the message below reports that view.
        missingId: {
            id = AppResources.Id.button_link;
            Button buttonLink = ViewBindings.findChildViewById(rootView, id);
            if (buttonLink == null) {
                break missingId;
            }

            id = AppResources.Id.content;
            TextView content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = AppResources.Id.img;
            ImageView img = ViewBindings.findChildViewById(rootView, id);
            if (img == null) {
                break missingId;
            }

            id = AppResources.Id.text_link;
            TextView textLink = ViewBindings.findChildViewById(rootView, id);
            if (textLink == null) {
                break missingId;
            }

            id = AppResources.Id.time;
            TextView time = ViewBindings.findChildViewById(rootView, id);
            if (time == null) {
                break missingId;
            }

            id = AppResources.Id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The cast runs only after every child is found, so a missing id is reported ahead of
            // a wrong root type, which would raise ClassCastException.
            return new ArticleBinding((NestedScrollView) rootView, buttonLink, content, img,
                    textLink, time, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
