/*
 * Wraps the checked_item layout, whose root is a LinearLayout, and exposes its checked text view
 * and icon as fields. Both inflate overloads end in bind, which looks up each required child by id
 * and builds the binding only when every one is found; otherwise it throws naming the missing id.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.resources4.R;

public final class CheckedItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final CheckedTextView checkedText;

  @NonNull
  public final ImageView icon;

  private CheckedItemBinding(@NonNull LinearLayout root, @NonNull CheckedTextView checkedText,
      @NonNull ImageView icon) {
    this.root = root;
    this.checkedText = checkedText;
    this.icon = icon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static CheckedItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckedItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater use the parent's layout params
    // without adding the view, so root is always the inflated layout itself; any attaching is done
    // by hand just below.
    View root = inflater.inflate(R.layout.checked_item, parent, false);
    // With attachToParent true a non-null parent is required, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckedItemBinding bind(@NonNull View rootView) {
    // Breaks out to the error below as soon as a required view is missing.
    int id;
    // id always holds the id being looked up when a break happens, so the error names the first
    // missing view; e.g. checked_text found but icon absent leaves id at R.id.icon.
    missingId: {
      id = R.id.checked_text;
      CheckedTextView checkedText = ViewBindings.findChildViewById(rootView, id);
      if (checkedText == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException instead of the missing-view error.
      return new CheckedItemBinding((LinearLayout) rootView, checkedText, icon);
    }
    // getResourceName returns the full "package:type/name" form that is put into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
