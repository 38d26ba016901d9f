/*
 * Binds the relative_layout layout, holding its relative layout root under two names plus an image
 * view and a plain child view found by id. inflate loads the layout and passes its root to bind.
 * bind looks the two children up in turn and builds the binding once both are found.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.R;

public final class RelativeLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final View childView;

  private RelativeLayoutBinding(@NonNull RelativeLayout root,
      @NonNull RelativeLayout relativeLayout, @NonNull ImageView imageView,
      @NonNull View childView) {
    this.root = root;
    this.relativeLayout = relativeLayout;
    this.imageView = imageView;
    this.childView = childView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static RelativeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RelativeLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.relative_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RelativeLayoutBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root of another type throws ClassCastException before
    // a missing child could be reported.
    RelativeLayout relativeLayout = (RelativeLayout)rootView;
    int id;

    missingId: {
      id = R.id.relative_image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) break missingId;

      id = R.id.child_view;
      // childView is typed as a plain View, so a view of any type that carries this id satisfies
      // the lookup.
      View childView = ViewBindings.findChildViewById(rootView, id);
      if (childView == null) break missingId;

      return new RelativeLayoutBinding((RelativeLayout) rootView,relativeLayout,imageView,childView);
    }
    // Reached only through a break; id then holds relative_image_view or child_view, whichever
    // lookup came back null first.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
