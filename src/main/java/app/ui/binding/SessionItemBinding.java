/*
 * Binds a session list row whose root is a ConstraintLayout and exposes an icon, a name text, a
 * point view and a session-number text. Three extra fields are aliases that point at the same view
 * objects as three of those fields. bind requires all four children and otherwise throws a
 * NullPointerException naming the first one missing.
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

public final class SessionItemBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageView itemIcon;

  @NonNull
  public final TextView itemName;

  /**
   * nameText, indicator and countText are set from itemName, itemPoint and itemSessionNumber in
   * the constructor, so each pair shares one view; a change made through either name shows on the
   * same screen element.
   */
  @NonNull
  public final TextView nameText;

  @NonNull
  public final View itemPoint;

  @NonNull
  public final View indicator;

  @NonNull
  public final TextView itemSessionNumber;

  @NonNull
  public final TextView countText;

  /**
   * The constructor takes only the four looked-up children and derives the alias fields from them,
   * which keeps each alias equal to its source field.
   */
  private SessionItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView itemIcon,
      @NonNull TextView itemName, @NonNull View itemPoint,
      @NonNull TextView itemSessionNumber) {
    this.root = rootView;
    this.itemIcon = itemIcon;
    this.itemName = itemName;
    // Reads the field assigned on the line before, so that assignment must come first or the alias
    // would copy null.
    this.nameText = this.itemName;
    this.itemPoint = itemPoint;
    this.indicator = this.itemPoint;
    this.itemSessionNumber = itemSessionNumber;
    this.countText = this.itemSessionNumber;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static SessionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SessionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; attaching is manual below and needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(AppResources.Layout2.sessionItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SessionItemBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id still holding the child searched for; for
    // example, a row without itemPoint is reported by that id name.
    missingId: {
      id = AppResources.Id.itemIcon;
      ImageView itemIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemIcon == null) {
        break missingId;
      }

      id = AppResources.Id.itemName;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = AppResources.Id.itemPoint;
      View itemPoint = ViewBindings.findChildViewById(rootView, id);
      if (itemPoint == null) {
        break missingId;
      }

      id = AppResources.Id.itemSessionNumber;
      TextView itemSessionNumber = ViewBindings.findChildViewById(rootView, id);
      if (itemSessionNumber == null) {
        break missingId;
      }

      // The root is cast here, so a root that is not a ConstraintLayout throws ClassCastException
      // only after all four children were found.
      return new SessionItemBinding((ConstraintLayout) rootView, itemIcon, itemName, itemPoint,
          itemSessionNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
