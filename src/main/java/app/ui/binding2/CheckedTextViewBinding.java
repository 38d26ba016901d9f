/*
 * Wraps the checked_text_view layout, whose root is itself a CheckedTextView, so there is no child
 * to look up. inflate hands the inflated view to bind, which only null-checks and casts it; root,
 * checkedText and checkedTextView all end up as the same object.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import app.resources4.R;

public final class CheckedTextViewBinding implements ViewBinding {
  @NonNull
  private final CheckedTextView root;

  @NonNull
  public final CheckedTextView checkedText;

  /**
   * Same object as checkedText and the root, set in the constructor; either name reaches the one
   * view.
   */
  @NonNull
  public final CheckedTextView checkedTextView;

  private CheckedTextViewBinding(@NonNull CheckedTextView root,
      @NonNull CheckedTextView checkedText) {
    this.root = root;
    this.checkedText = checkedText;
    this.checkedTextView = this.checkedText;
  }

  @Override
  @NonNull
  public CheckedTextView getRoot() {
    return root;
  }

  @NonNull
  public static CheckedTextViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckedTextViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.checked_text_view, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckedTextViewBinding bind(@NonNull View rootView) {
    // With no child id to report, a null root fails here with the argument name rather than a
    // missing-view message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    CheckedTextView checkedText = (CheckedTextView) rootView;

    return new CheckedTextViewBinding((CheckedTextView) rootView, checkedText);
  }
}
