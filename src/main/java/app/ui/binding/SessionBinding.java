/*
 * Binds the session layout, whose only bound view is its RelativeLayout root. That one object
 * serves as both getRoot and sessionLayout. bind does no child lookups; it only checks for null
 * and casts.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galsario.remote.AppResources;

public final class SessionBinding
  implements ViewBinding
{
  @NonNull
  private final RelativeLayout rootView;
  
  @NonNull
  public final RelativeLayout sessionLayout;
  
  private SessionBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout sessionLayout)
  {
    this.rootView = rootView;
    this.sessionLayout = sessionLayout;
  }
  
  @NonNull
  public static SessionBinding bind(@NonNull View rootView) {
    // No child lookup runs here to reject a null root, so it is checked explicitly, and the
    // message is just the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    RelativeLayout layout = (RelativeLayout)rootView;
    // Both fields refer to the same view, so a change made through either one affects the same
    // object.
    return new SessionBinding(layout, layout);
  }
  
  @NonNull
  public static SessionBinding inflate(@NonNull LayoutInflater inflater)
  {
    return inflate(inflater, null, false);
  }
  
  @NonNull
  public static SessionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent)
  {
    // The view is inflated unattached, so bind always receives the RelativeLayout root.
    View view = inflater.inflate(AppResources.Layout2.session, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(view);
    }
    return bind(view);
  }
  
  @Override
  @NonNull
  public RelativeLayout getRoot()
  {
    return this.rootView;
  }
}
