/*
 * Gives typed access to the detail_action layout: an image, a text and a divider under a
 * ConstraintLayout root. The inflate overloads create the tree and pass it to bind. bind looks up
 * the three children in order and throws a NullPointerException naming the first absent one.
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

public final class DetailActionBinding
  implements ViewBinding
{
  @NonNull
  public final ImageView detailImageAction;
  
  @NonNull
  public final TextView detailTextAction;
  
  /**
   * Typed only as View, so a view of any class carrying the divider_line id satisfies the lookup.
   */
  @NonNull
  public final View dividerLine;
  
  @NonNull
  private final ConstraintLayout rootView;
  
  private DetailActionBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView detailImageAction, @NonNull TextView detailTextAction, @NonNull View dividerLine)
  {
    this.rootView = rootView;
    this.detailImageAction = detailImageAction;
    this.detailTextAction = detailTextAction;
    this.dividerLine = dividerLine;
  }
  
  /**
   * id is overwritten before each lookup, so after a failed check it still holds the failing id.
   * For example, with the image and text present but the divider missing, the message names
   * divider_line.
   */
  @NonNull
  public static DetailActionBinding bind(@NonNull View rootView)
  {
    int id = com.galsario.remote.AppResources.Id.detail_image_action;
    ImageView detailImageAction = ViewBindings.findChildViewById(rootView, id);
    if (detailImageAction != null)
    {
      id = com.galsario.remote.AppResources.Id.detail_text_action;
      TextView detailTextAction = ViewBindings.findChildViewById(rootView, id);
      if (detailTextAction != null)
      {
        id = com.galsario.remote.AppResources.Id.divider_line;
        View dividerLine = ViewBindings.findChildViewById(rootView, id);
        if (dividerLine != null) {
          // The root cast happens only after all three children are found, so a missing child is
          // reported even if the root has the wrong type.
          return new DetailActionBinding((ConstraintLayout)rootView, detailImageAction, detailTextAction, dividerLine);
        }
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
  
  @NonNull
  public static DetailActionBinding inflate(@NonNull LayoutInflater inflater)
  {
    return inflate(inflater, null, false);
  }
  
  @NonNull
  public static DetailActionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent)
  {
    View root = inflater.inflate(com.galsario.remote.AppResources.Layout.detail_action, parent, false);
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
