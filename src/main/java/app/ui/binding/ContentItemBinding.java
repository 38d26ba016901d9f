/*
 * Holds typed references to the views of one content item: an expand button, an icon, a favorite
 * icon and a selection checkbox, all inside a ConstraintLayout root. inflate creates the layout
 * without attaching it, optionally adds it to a parent, and delegates to bind. bind checks the
 * four children in a fixed order and stops at the first one missing. Because every field is final
 * and non-null after a successful bind, callers can use the views directly without null checks.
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

public final class ContentItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the root view itself, exposed under a second name.
   */
  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final ImageButton itemExpandButton;

  @NonNull
  public final ImageView itemIconView;

  @NonNull
  public final ImageView itemFavoriteIcon;

  @NonNull
  public final CheckBox itemSelectBox;

  private ContentItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentContainer, @NonNull ImageButton itemExpandButton,
      @NonNull ImageView itemIconView, @NonNull ImageView itemFavoriteIcon,
      @NonNull CheckBox itemSelectBox) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.itemExpandButton = itemExpandButton;
    this.itemIconView = itemIconView;
    this.itemFavoriteIcon = itemFavoriteIcon;
    this.itemSelectBox = itemSelectBox;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params during inflation; attaching is done separately so
    // the inflater's return value stays the item root.
    View root = inflater.inflate(AppResources.Layout.content_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentItemBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    // Children are checked in a fixed order: expand action, icon, favorite icon, select box. The
    // first absent child stops the search, so later children go unchecked. For example, if both
    // the icon and the select box are missing, only the icon's id is reported.
    missingId: {
      ConstraintLayout contentContainer = (ConstraintLayout) rootView;

      id = AppResources.Id.item_expand_action;
      ImageButton itemExpandButton = ViewBindings.findChildViewById(rootView, id);
      if (itemExpandButton == null) {
        break missingId;
      }

      id = AppResources.Id.item_icon;
      ImageView itemIconView = ViewBindings.findChildViewById(rootView, id);
      if (itemIconView == null) {
        break missingId;
      }

      id = AppResources.Id.item_icon_favorite;
      ImageView itemFavoriteIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemFavoriteIcon == null) {
        break missingId;
      }

      id = AppResources.Id.item_select;
      CheckBox itemSelectBox = ViewBindings.findChildViewById(rootView, id);
      if (itemSelectBox == null) {
        break missingId;
      }

      // Reached only when all four lookups returned non-null, which upholds the NonNull contract
      // on every public field.
      return new ContentItemBinding((ConstraintLayout) rootView, contentContainer,
          itemExpandButton, itemIconView, itemFavoriteIcon, itemSelectBox);
    }
    // id still holds the value assigned just before the failing lookup, which is the view the
    // message names.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
