/*
 * Binds the session_info layout, which is inflated straight into a parent the caller provides, and
 * keeps references to its text and its relative layout. Unlike the other bindings, its root is
 * that parent itself and has no narrower type.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class SessionInfoBinding implements ViewBinding {
  @NonNull
  private final View root;

  @NonNull
  public final TextView sessionInfo;

  @NonNull
  public final RelativeLayout sessionLayout;

  private SessionInfoBinding(@NonNull View rootView, @NonNull TextView sessionInfo,
      @NonNull RelativeLayout sessionLayout) {
    this.root = rootView;
    this.sessionInfo = sessionInfo;
    this.sessionLayout = sessionLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static SessionInfoBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked explicitly because the layout is added into parent and parent is then bound as the
    // root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent. bind then searches all of
    // parent's children, so if parent already holds a view with one of these ids earlier in its
    // child order, that view is the one bound.
    inflater.inflate(AppResources.Layout.session_info, parent);
    return bind(parent);
  }

  @NonNull
  public static SessionInfoBinding bind(@NonNull View rootView) {
    // id holds the lookup that failed when the block is left by break.
    int id;
    missingId: {
      id = AppResources.Id.session_info;
      TextView sessionInfo = ViewBindings.findChildViewById(rootView, id);
      if (sessionInfo == null) {
        break missingId;
      }

      id = AppResources.Id.session_layout;
      RelativeLayout sessionLayout = ViewBindings.findChildViewById(rootView, id);
      if (sessionLayout == null) {
        break missingId;
      }

      // rootView is stored as it is, with no cast, so any View can serve as the root.
      return new SessionInfoBinding(rootView, sessionInfo, sessionLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
