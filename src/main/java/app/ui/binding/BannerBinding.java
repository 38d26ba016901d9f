/*
 * Holds typed references to the banner layout: a ConstraintLayout root plus an icon button and a
 * message text. bind casts the root and then requires the two children, throwing a
 * NullPointerException that names the first missing one. The inflate overloads create the tree and
 * delegate to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BannerBinding
  implements ViewBinding
{
  @NonNull
  public final ConstraintLayout banner;
  
  @NonNull
  public final ImageButton buttonIcon;
  
  @NonNull
  public final TextView message;
  
  @NonNull
  private final ConstraintLayout rootView;
  
  private BannerBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout banner, @NonNull ImageButton buttonIcon, @NonNull TextView message)
  {
    this.rootView = rootView;
    this.banner = banner;
    this.buttonIcon = buttonIcon;
    this.message = message;
  }
  
  @NonNull
  public static BannerBinding bind(@NonNull View rootView)
  {
    // The root view is the banner itself
    ConstraintLayout banner = (ConstraintLayout)rootView;
    // The cast above runs first, so a root that is not a ConstraintLayout fails with
    // ClassCastException before any child is searched.
    int id = com.galsario.remote.AppResources.Id.button_icon;
    ImageButton buttonIcon = ViewBindings.findChildViewById(rootView, id);
    if (buttonIcon != null)
    {
      id = com.galsario.remote.AppResources.Id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message != null) {
        // banner fills both the private rootView and the public banner field, so getRoot() and
        // banner are the same view.
        return new BannerBinding(banner, banner, buttonIcon, message);
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
  
  @NonNull
  public static BannerBinding inflate(@NonNull LayoutInflater inflater)
  {
    return inflate(inflater, null, false);
  }
  
  @NonNull
  public static BannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent)
  {
    // The root is created detached. It is added to parent only when attachToParent is true, and a
    // null parent in that case makes addView throw.
    View root = inflater.inflate(com.galsario.remote.AppResources.Layout.banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
  
  @Override
  @NonNull
  public ConstraintLayout getRoot()
  {
    return this.rootView;
  }
}
