/*
 * Wraps the scroll layout, whose root is a NestedScrollView with no child fields; callers reach
 * anything inside it through getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.galsario.remote.AppResources.Layout2;

public final class ScrollBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView root;

  private ScrollBinding(@NonNull NestedScrollView rootView) {
    this.root = rootView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return root;
  }

  @NonNull
  public static ScrollBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScrollBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(Layout2.scroll, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScrollBinding bind(@NonNull View rootView) {
    // Casting null would not throw, so without this check a null root would produce a binding that
    // holds null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a NestedScrollView.
    return new ScrollBinding((NestedScrollView) rootView);
  }
}
