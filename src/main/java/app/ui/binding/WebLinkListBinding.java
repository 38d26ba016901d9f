package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.AppResources;

/**
 * Binds the web_link_list layout. Its root view is also exposed as fragmentPanel.
 */
public final class WebLinkListBinding implements P0.b_2 {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RelativeLayout fragmentPanel;

    @NonNull
    public final ListView listView;

    @NonNull
    public final TextView webLink;

    private WebLinkListBinding(@NonNull final RelativeLayout rootView,
                               @NonNull final RelativeLayout fragmentPanel, @NonNull final ListView listView,
                               @NonNull final TextView webLink) {
        this.rootView = rootView;
        this.fragmentPanel = fragmentPanel;
        this.listView = listView;
        this.webLink = webLink;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WebLinkListBinding inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WebLinkListBinding inflate(@NonNull final LayoutInflater inflater,
                                             @Nullable final ViewGroup parent, final boolean attachToParent) {
        // The parent only supplies layout params here. Adding happens below and needs a non-null
        // parent when attachToParent is true.
        final View root = inflater.inflate(AppResources.Layout2.web_link_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WebLinkListBinding bind(@NonNull final View rootView) {
        // The root is cast before any child lookup, so a root of the wrong type throws
        // ClassCastException even if children are missing.
        final RelativeLayout fragmentPanel = (RelativeLayout) rootView;
        final ListView listView = (ListView) P0.c_2.a(rootView, AppResources.Id.list_view);
        if (listView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(
                    rootView.getResources().getResourceName(AppResources.Id.list_view)));
        }
        final TextView webLink = (TextView) P0.c_2.a(rootView, AppResources.Id.web_link);
        if (webLink == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(
                    rootView.getResources().getResourceName(AppResources.Id.web_link)));
        }
        // The same object is passed twice, so getRoot() and fragmentPanel always refer to one
        // view.
        return new WebLinkListBinding(fragmentPanel, fragmentPanel, listView, webLink);
    }
}
