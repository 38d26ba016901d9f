/*
 * Binds the keyboard_view layout, whose root is itself a StKeyboardView, so there are no child
 * lookups. bind casts the root and stores it both as root and as keyboardView.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsario.remote.keyboard.mvp.view.impl.StKeyboardView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import app.R;

public final class StKeyboardViewBinding implements ViewBinding {
  @NonNull
  private final StKeyboardView root;

  @NonNull
  public final StKeyboardView keyboardView;

  private StKeyboardViewBinding(@NonNull StKeyboardView root, @NonNull StKeyboardView keyboardView) {
    this.root = root;
    this.keyboardView = keyboardView;
  }

  @Override
  @NonNull
  public StKeyboardView getRoot() {
    return root;
  }

  @NonNull
  public static StKeyboardViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StKeyboardViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching by hand keeps the returned view the keyboard view itself, which the cast in bind
    // depends on.
    View root = inflater.inflate(R.layout.keyboard_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StKeyboardViewBinding bind(@NonNull View rootView) {
    // With no lookups to fail, the only checks are this explicit null test and the cast below. The
    // cast throws ClassCastException when the root is of another type.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    StKeyboardView keyboardView = (StKeyboardView) rootView;
    return new StKeyboardViewBinding((StKeyboardView) rootView, keyboardView);
  }
}
