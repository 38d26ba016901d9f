/*
 * Wraps the LinearLayout root of layout container, which needs no child lookups, so bind only
 * checks for null and casts. Both inflate overloads end in bind, and getRoot returns that same
 * root view.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import app.resources4.R;

/**
 * View binding for {@code layout/container}.
 */
public final class ContainerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  private ContainerBinding(@NonNull LinearLayout root) {
    this.root = root;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent only lets the inflater build fitting layout params. Attaching is done by
    // addView, so the returned root is always the inflated LinearLayout, and attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContainerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout fails here with ClassCastException.
    return new ContainerBinding((LinearLayout) rootView);
  }
}
