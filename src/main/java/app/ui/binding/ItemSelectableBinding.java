/*
 * Wraps an inflated selectable-item layout so callers get typed references to its expand button,
 * two image views and checkbox without repeated lookups. Either inflate overload builds the view
 * tree and hands it to bind. bind resolves each required child once and throws if any is absent,
 * and the resulting fields stay fixed for the binding's life.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class ItemSelectableBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same object as the root view, because bind casts the root a second time instead of
   * looking up a child.
   */
  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final ImageButton expandAction;

  @NonNull
  public final ImageView itemIcon;

  @NonNull
  public final ImageView favoriteIcon;

  @NonNull
  public final CheckBox selectCheckBox;

  private ItemSelectableBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentContainer, @NonNull ImageButton expandAction,
      @NonNull ImageView itemIcon, @NonNull ImageView favoriteIcon,
      @NonNull CheckBox selectCheckBox) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.expandAction = expandAction;
    this.itemIcon = itemIcon;
    this.favoriteIcon = favoriteIcon;
    this.selectCheckBox = selectCheckBox;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSelectableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSelectableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater derive layout params from it, while false leaves attaching
    // to the attachToParent check below. When that flag is true, parent must be non-null.
    View root = inflater.inflate(AppResources.Layout2.item_selectable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSelectableBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching. A break out of this block therefore leaves
    // the ID of the first missing view, in this fixed order, for the error message.
    missingId: {
      // The root view doubles as the content container.
      ConstraintLayout contentContainer = (ConstraintLayout) rootView;

      id = AppResources.Id.item_expand_action;
      ImageButton expandAction = ViewBindings.findChildViewById(rootView, id);
      if (expandAction == null) {
        break missingId;
      }

      id = AppResources.Id.item_icon;
      ImageView itemIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemIcon == null) {
        break missingId;
      }

      id = AppResources.Id.item_icon_favorite;
      ImageView favoriteIcon = ViewBindings.findChildViewById(rootView, id);
      if (favoriteIcon == null) {
        break missingId;
      }

      id = AppResources.Id.item_select;
      CheckBox selectCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (selectCheckBox == null) {
        break missingId;
      }

      return new ItemSelectableBinding((ConstraintLayout) rootView, contentContainer, expandAction,
          itemIcon, favoriteIcon, selectCheckBox);
    }
    // This is reached only when a lookup returned null, and resolving the resource name makes the
    // failure message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
