/*
 * Gives typed access to the ip_item layout, a LinearLayout with a title text and a delete button.
 * inflate builds the layout and passes its root to bind. bind looks up both children and throws,
 * naming the first ID it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources.Id;
import com.galsario.remote.AppResources.Layout2;

public final class IpItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  /**
   * Bound from Id.advanced_del_btn.
   */
  @NonNull
  public final Button deleteButton;

  @NonNull
  public final TextView ipTitleText;

  private IpItemBinding(@NonNull LinearLayout rootView, @NonNull Button deleteButton,
      @NonNull TextView ipTitleText) {
    this.root = rootView;
    this.deleteButton = deleteButton;
    this.ipTitleText = ipTitleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static IpItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IpItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent only supplies layout params; the view is added afterwards when attachToParent
    // is true, which requires a non-null parent.
    View root = inflater.inflate(Layout2.ip_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IpItemBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // Checks advanced_del_btn first and then ip_item_title; id is set before each lookup, so it
    // names the one that failed.
    missingId: {
      id = Id.advanced_del_btn;
      Button deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = Id.ip_item_title;
      TextView ipTitleText = ViewBindings.findChildViewById(rootView, id);
      if (ipTitleText == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new IpItemBinding((LinearLayout) rootView, deleteButton, ipTitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
