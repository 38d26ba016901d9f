/*
 * Wraps the message layout, whose root is itself the TextView, so bind needs no lookup by ID.
 * inflate builds the layout and passes the root to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galsario.remote.AppResources.Layout2;

public final class MessageBinding implements ViewBinding {
  @NonNull
  private final TextView root;

  /**
   * The same object as root; both fields come from the single rootView argument.
   */
  @NonNull
  public final TextView messageText;

  private MessageBinding(@NonNull TextView rootView, @NonNull TextView messageText) {
    this.root = rootView;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return root;
  }

  @NonNull
  public static MessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(Layout2.message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageBinding bind(@NonNull View rootView) {
    // Without this check a null rootView would pass through both casts and produce a binding
    // holding nulls, so it is rejected here.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout root is not a TextView.
    TextView messageText = (TextView) rootView;

    return new MessageBinding((TextView) rootView, messageText);
  }
}
