/*
 * Binds a list-style row that holds a divider view, a name label and a selection icon inside a
 * ConstraintLayout root. Both inflate forms end in bind. bind requires all three children, checks
 * them in order, and names the first missing one in a NullPointerException. The root is cast only
 * when the binding is constructed, after every child lookup has succeeded.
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

import com.galsario.remote.AppResources;

public final class DividerItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed only as View, so any widget class carrying the divider id satisfies the lookup.
   */
  @NonNull
  public final View dividerView;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final ImageView selectIcon;

  private DividerItemBinding(@NonNull ConstraintLayout rootView, @NonNull View dividerView,
      @NonNull TextView nameText, @NonNull ImageView selectIcon) {
    this.rootView = rootView;
    this.dividerView = dividerView;
    this.nameText = nameText;
    this.selectIcon = selectIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DividerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DividerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached returns the row root itself, which bind expects; a manual addView follows
    // only when requested.
    View root = inflater.inflate(AppResources.Layout.divider_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DividerItemBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    missingId: {
      id = AppResources.Id.divider;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      // The lookup searches only under this root, so name and select can be reused by other
      // layouts bound elsewhere.
      id = AppResources.Id.name;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = AppResources.Id.select;
      ImageView selectIcon = ViewBindings.findChildViewById(rootView, id);
      if (selectIcon == null) {
        break missingId;
      }

      // The cast to ConstraintLayout comes only after all three children are found, so a wrong
      // root type throws ClassCastException rather than the missing-view error.
      return new DividerItemBinding((ConstraintLayout) rootView, dividerView, nameText, selectIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
