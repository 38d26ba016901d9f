/*
 * Binds point_item: a ConstraintLayout root with an ImageView under this app's point id and a
 * TextView under the platform id android.R.id.text1. bind requires both and throws a
 * NullPointerException naming the missing id. The inflate overloads create the tree and delegate
 * to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PointItemBinding
  implements ViewBinding
{
  @NonNull
  public final ImageView point;
  
  @NonNull
  private final ConstraintLayout rootView;
  
  /**
   * Bound under android.R.id.text1 rather than an id of this app, so the layout must use the
   * platform id for this view.
   */
  @NonNull
  public final TextView text;
  
  private PointItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView point, @NonNull TextView text)
  {
    this.rootView = rootView;
    this.point = point;
    this.text = text;
  }
  
  @NonNull
  public static PointItemBinding bind(@NonNull View rootView)
  {
    int id = com.galsario.remote.AppResources.Id.point;
    ImageView point = ViewBindings.findChildViewById(rootView, id);
    if (point != null)
    {
      // id is set to the platform id before the lookup, even though the lookup passes the constant
      // directly. As a result, a missing text view is reported by its android resource name rather
      // than by point.
      id = android.R.id.text1;
      TextView text = ViewBindings.findChildViewById(rootView, android.R.id.text1);
      if (text != null) {
        return new PointItemBinding((ConstraintLayout)rootView, point, text);
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
  
  @NonNull
  public static PointItemBinding inflate(@NonNull LayoutInflater inflater)
  {
    return inflate(inflater, null, false);
  }
  
  @NonNull
  public static PointItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent)
  {
    View root = inflater.inflate(com.galsario.remote.AppResources.Layout.point_item, parent, false);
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
