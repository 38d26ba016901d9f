/*
 * Gives typed access to the views of the button_progress layout: an action button, a message text
 * and a progress bar inside a LinearLayout root. The inflate methods build the tree and pass its
 * root to bind. bind resolves each child by ID and throws a NullPointerException naming the first
 * ID it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import resources.DesignResourceIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ButtonProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Receives the root view twice, once as root and once as container.
   */
  private ButtonProgressBinding(@NonNull LinearLayout root, @NonNull Button actionButton,
      @NonNull TextView messageText, @NonNull LinearLayout container,
      @NonNull ProgressBar progressBar) {
    this.root = root;
    this.actionButton = actionButton;
    this.container = container;
    this.messageText = messageText;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ButtonProgressBinding bind(@NonNull View rootView) {
    Button _actionButton = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.progress_action_button);
    if (_actionButton == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.progress_action_button);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    TextView _messageText = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.message_text);
    if (_messageText == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.message_text);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast runs before the progress bar lookup. A root that is not a LinearLayout fails with
    // ClassCastException even when progress_bar is also absent.
    LinearLayout _container = (LinearLayout) rootView;
    ProgressBar _progressBar = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.progress_bar);
    if (_progressBar == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.progress_bar);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new ButtonProgressBinding((LinearLayout) rootView, _actionButton, _messageText,
        _container, _progressBar);
  }

  @NonNull
  public static ButtonProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflateAndAttach(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must be non-null. The root is inflated against parent to get
   * its layout params, then added by hand before binding.
   */
  @NonNull
  public static ButtonProgressBinding inflateAndAttach(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(DesignResourceIds.layout.button_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
