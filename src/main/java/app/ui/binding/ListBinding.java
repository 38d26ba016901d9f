/*
 * Binds a layout whose root view is itself a RecyclerView, so root and list are the same object
 * and bind performs no child lookups.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.galsario.remote.AppResources;

public final class ListBinding implements ViewBinding {

  @NonNull
  private final RecyclerView root;

  @NonNull
  public final RecyclerView list;

  private ListBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView list) {
    this.root = rootView;
    this.list = list;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return root;
  }

  @NonNull
  public static ListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // false leaves attaching to the branch below, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(AppResources.Layout2.list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListBinding bind(@NonNull View rootView) {
    // This explicit check is the only validation here; a root that is not a RecyclerView fails the
    // cast below with ClassCastException instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    RecyclerView list = (RecyclerView) rootView;

    return new ListBinding((RecyclerView) rootView, list);
  }
}
