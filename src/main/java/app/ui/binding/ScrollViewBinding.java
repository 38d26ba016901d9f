/*
 * Binds a layout whose root is a NestedScrollView and exposes that root both through getRoot and
 * as scrollView. inflate inflates detached, optionally adds the view to a parent, then calls bind,
 * which null-checks and casts the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.galsario.remote.AppResources;

public final class ScrollViewBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Always the same instance as rootView, because bind passes one view for both arguments.
   */
  @NonNull
  public final NestedScrollView scrollView;

  private ScrollViewBinding(@NonNull NestedScrollView rootView,
      @NonNull NestedScrollView scrollView) {
    this.rootView = rootView;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ScrollViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScrollViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(AppResources.Layout.scroll_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScrollViewBinding bind(@NonNull View rootView) {
    // There are no child ids to look up, so a null root is the only missing-view case this method
    // reports.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type fails here with ClassCastException.
    NestedScrollView scrollView = (NestedScrollView) rootView;
    return new ScrollViewBinding((NestedScrollView) rootView, scrollView);
  }
}
