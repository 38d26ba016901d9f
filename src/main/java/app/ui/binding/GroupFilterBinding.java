/*
 * Gives typed access to a small filter row whose root is a LinearLayout, holding an arrow image
 * and a name label. inflate leads into bind. bind finds the two children by id and reuses the root
 * itself as the filter layout, then builds the instance or throws, naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class GroupFilterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView arrow;

  /**
   * The same view as the root; bind assigns the root here, so filterLayout and getRoot always
   * return one object.
   */
  @NonNull
  public final LinearLayout filterLayout;

  @NonNull
  public final TextView filterName;

  private GroupFilterBinding(@NonNull LinearLayout rootView, @NonNull ImageView arrow,
      @NonNull LinearLayout filterLayout, @NonNull TextView filterName) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.filterLayout = filterLayout;
    this.filterName = filterName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the row's root. The manual addView
    // afterwards means attachToParent true requires a non-null parent.
    View root = inflater.inflate(AppResources.Layout2.e1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupFilterBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is not found.
    int id;
    missingId: {
      id = AppResources.Id.h4;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      // Not searched by id, because the child lookup skips rootView; the cast requires the row's
      // root to be a LinearLayout.
      LinearLayout filterLayout = (LinearLayout) rootView;

      id = AppResources.Id.k4;
      TextView filterName = ViewBindings.findChildViewById(rootView, id);
      if (filterName == null) {
        break missingId;
      }

      return new GroupFilterBinding((LinearLayout) rootView, arrow, filterLayout, filterName);
    }
    // Only a break gets here, so id is whichever lookup failed first: AppResources.Id.h4 if the
    // arrow is absent, otherwise AppResources.Id.k4.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
