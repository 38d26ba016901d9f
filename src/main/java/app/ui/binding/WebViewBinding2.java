/*
 * Binds a layout with a LinearLayout root containing a single WebView. inflate creates the views
 * and passes the root to bind. bind finds the WebView by the webview ID and throws with that ID's
 * resource name when it is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

/**
 * 返回WebViewBinding2实例。
 * ```
 * WebViewBinding2 binding = WebViewBinding2.inflate(getLayoutInflater());
 * // 你也可以动态地创建;`binding = WebViewBinding2.inflate(getLayoutInflater(), parent, false)`
 * ```
 *
 */
public final class WebViewBinding2 implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    /**
     * Found by the ID webview; no other child is resolved.
     */
    @NonNull
    public final WebView webView;

    private WebViewBinding2(@NonNull LinearLayout root, @NonNull WebView webView) {
        this.root = root;
        this.webView = webView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static WebViewBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WebViewBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Not attached during inflate, so bind gets the LinearLayout root; a true attachToParent
        // then needs a non-null parent.
        View root = inflater.inflate(AppResources.Layout2.web_view2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WebViewBinding2 bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The only lookup, so a failure always reports the webview ID.
            id = AppResources.Id.webview;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new WebViewBinding2((LinearLayout) rootView, webView);
        }
        // Turns the webview ID into its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
