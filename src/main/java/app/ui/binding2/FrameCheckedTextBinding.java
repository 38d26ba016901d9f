/*
 * Wraps the frame_checked_text layout, whose root is a FrameLayout, and exposes a checked text
 * view and a text view as fields. Both inflate overloads end in bind, which looks up the two
 * children in order and builds the binding only if both are found. If one is missing it throws a
 * NullPointerException naming that id.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.resources4.R;

public final class FrameCheckedTextBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final CheckedTextView checkedText;

  @NonNull
  public final TextView titleView;

  private FrameCheckedTextBinding(@NonNull FrameLayout root, @NonNull CheckedTextView checkedText,
      @NonNull TextView titleView) {
    this.root = root;
    this.checkedText = checkedText;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static FrameCheckedTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrameCheckedTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params; with attachToRoot false the inflater returns the
    // layout root itself, which is added by hand below when asked.
    View root = inflater.inflate(R.layout.frame_checked_text, parent, false);
    // attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrameCheckedTextBinding bind(@NonNull View rootView) {
    // Breaks out to the error below as soon as a required view is missing.
    int id;
    // id tracks the lookup in progress, so after a break it holds the first missing id; e.g.
    // checked_text found but label_text absent reports label_text.
    missingId: {
      id = R.id.checked_text;
      CheckedTextView checkedText = ViewBindings.findChildViewById(rootView, id);
      if (checkedText == null) {
        break missingId;
      }

      id = R.id.label_text;
      // The titleView field is filled from the label_text id.
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // Fails with ClassCastException if the layout root is not a FrameLayout.
      return new FrameCheckedTextBinding((FrameLayout) rootView, checkedText, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
