/*
 * Binds text_frame, a FrameLayout root with one required TextView found under the id named
 * MainActivity.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TextFrameBinding
  implements ViewBinding
{
  @NonNull
  public final TextView label;
  
  @NonNull
  private final FrameLayout rootView;
  
  private TextFrameBinding(@NonNull FrameLayout rootView, @NonNull TextView label)
  {
    this.rootView = rootView;
    this.label = label;
  }
  
  /**
   * The single check is inverted here. A null label throws at once with the id's resource name;
   * otherwise the root is cast and wrapped.
   */
  @NonNull
  public static TextFrameBinding bind(@NonNull View rootView)
  {
    int id = com.galsario.remote.AppResources.Id.MainActivity;
    TextView label = ViewBindings.findChildViewById(rootView, id);
    if (label == null)
    {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast is reached only once label is found, so a root that is not a FrameLayout fails here
    // with ClassCastException.
    return new TextFrameBinding((FrameLayout)rootView, label);
  }
  
  @NonNull
  public static TextFrameBinding inflate(@NonNull LayoutInflater inflater)
  {
    return inflate(inflater, null, false);
  }
  
  @NonNull
  public static TextFrameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent)
  {
    // The root is created detached; parent, if given, shapes only its layout parameters until
    // addView runs.
    View root = inflater.inflate(com.galsario.remote.AppResources.Layout.text_frame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
  
  @Override
  @NonNull
  public FrameLayout getRoot()
  {
    return this.rootView;
  }
}
