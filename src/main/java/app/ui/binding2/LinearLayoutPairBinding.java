/*
 * Binds the linear_layout_pair layout, holding the root linear layout, an image view found by id,
 * and the root again as linearLayout. bind runs after inflate or on an existing view. It throws a
 * NullPointerException naming pair_image_view when that child is absent.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class LinearLayoutPairBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout linearLayout;

  private LinearLayoutPairBinding(@NonNull LinearLayout root, @NonNull ImageView imageView,
      @NonNull LinearLayout linearLayout) {
    this.root = root;
    this.imageView = imageView;
    this.linearLayout = linearLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static LinearLayoutPairBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LinearLayoutPairBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // With a null parent, as in the one-argument inflate, the view is inflated without layout
    // params from a container.
    View root = inflater.inflate(R.layout.linear_layout_pair, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinearLayoutPairBinding bind(@NonNull View rootView) {
    int id;

    missingId: {
      id = R.id.pair_image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) break missingId;

      // linearLayout is the root view under a second name, not a separate child, so both fields
      // refer to the same object. The cast throws ClassCastException if the root is not a
      // LinearLayout.
      LinearLayout linearLayout = (LinearLayout)rootView;return new LinearLayoutPairBinding((LinearLayout) rootView,imageView,linearLayout);
    }
    // Reached only through the break, so id here is always pair_image_view.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
