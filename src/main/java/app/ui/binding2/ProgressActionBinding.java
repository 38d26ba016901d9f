/*
 * Binds the LinearLayout root of layout progress_action to a Button, a message TextView and a
 * ProgressBar found by id, and exposes the root a second time as contentPanel. inflate builds the
 * tree and passes its root to bind. Bind searches the three ids in order and throws on the first
 * one missing.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

/**
 * View binding for {@code layout/progress_action}.
 */
public final class ProgressActionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final TextView message;

  /**
   * Same object as root; bind fills it from the cast root rather than from a lookup.
   */
  @NonNull
  public final LinearLayout contentPanel;

  @NonNull
  public final ProgressBar progress;

  private ProgressActionBinding(@NonNull LinearLayout root, @NonNull Button actionButton,
      @NonNull TextView message, @NonNull LinearLayout contentPanel,
      @NonNull ProgressBar progress) {
    this.root = root;
    this.actionButton = actionButton;
    this.message = message;
    this.contentPanel = contentPanel;
    this.progress = progress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ProgressActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.progress_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressActionBinding bind(@NonNull View rootView) {
    // On leaving the block, id holds the first required view that is missing.
    int id;
    missingId: {
      id = R.id.action_button;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.progress_message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // Taken by casting the root, so it cannot be missing and id is not changed. A
      // non-LinearLayout root throws ClassCastException here, before progress is searched.
      LinearLayout contentPanel = (LinearLayout) rootView;

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // rootView is cast again for root, so root and contentPanel are one object.
      return new ProgressActionBinding((LinearLayout) rootView, actionButton, message, contentPanel, progress);
    }
    // Reached only when action_button, progress_message or progress is missing, with id naming
    // which.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
