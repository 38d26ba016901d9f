/*
 * Gives typed access to the dismiss_save layout, a LinearLayout holding a dismiss text and a
 * checkable save item. inflate builds the layout and hands its root to bind. bind checks both
 * children by ID and throws on the first one it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources.Id;
import com.galsario.remote.AppResources.Layout2;

public final class DismissSaveBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final TextView dismissText;

  /**
   * Bound from Id.save as a CheckedTextView; ComposeBinding looks up the same ID in its own layout
   * as a plain TextView.
   */
  @NonNull
  public final CheckedTextView saveCheck;

  private DismissSaveBinding(@NonNull LinearLayout rootView, @NonNull TextView dismissText,
      @NonNull CheckedTextView saveCheck) {
    this.root = rootView;
    this.dismissText = dismissText;
    this.saveCheck = saveCheck;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static DismissSaveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DismissSaveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the result is the layout root; attaching, if asked for, needs
    // a non-null parent.
    View root = inflater.inflate(Layout2.dismiss_save, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DismissSaveBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // id always holds the last ID looked up, so a break reports dismiss if it is missing, or save
    // if only that one is.
    missingId: {
      id = Id.dismiss;
      TextView dismissText = ViewBindings.findChildViewById(rootView, id);
      if (dismissText == null) {
        break missingId;
      }

      id = Id.save;
      CheckedTextView saveCheck = ViewBindings.findChildViewById(rootView, id);
      if (saveCheck == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout, or a ClassCastException is thrown.
      return new DismissSaveBinding((LinearLayout) rootView, dismissText, saveCheck);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
