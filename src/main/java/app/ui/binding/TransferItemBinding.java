/*
 * Gives typed access to the transfer_item layout, a LinearLayout row holding a file name, a stop
 * button, a progress bar and an error icon. inflate builds the layout and passes its root to bind.
 * bind resolves all four children by ID and throws on the first one it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources.Id;
import com.galsario.remote.AppResources.Layout2;

public final class TransferItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  /**
   * Bound from Id.sending_file_name.
   */
  @NonNull
  public final TextView fileNameText;

  /**
   * Bound from Id.stop_transfer.
   */
  @NonNull
  public final ImageButton stopButton;

  /**
   * Bound from Id.tracking_item_progress; the binding does not set its range or progress.
   */
  @NonNull
  public final ProgressBar progressBar;

  /**
   * Bound from Id.transfer_error_icon; the binding does not change its visibility.
   */
  @NonNull
  public final ImageView errorIcon;

  private TransferItemBinding(@NonNull LinearLayout rootView, @NonNull TextView fileNameText,
      @NonNull ImageButton stopButton, @NonNull ProgressBar progressBar,
      @NonNull ImageView errorIcon) {
    this.root = rootView;
    this.fileNameText = fileNameText;
    this.stopButton = stopButton;
    this.progressBar = progressBar;
    this.errorIcon = errorIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static TransferItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TransferItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so bind receives the row root; attaching with attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(Layout2.transfer_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransferItemBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // Each lookup first sets id, so a break reports the first missing view in order. For example,
    // if the file name and stop button exist but tracking_item_progress does not, the exception
    // names tracking_item_progress and the error icon is never looked up.
    missingId: {
      id = Id.sending_file_name;
      TextView fileNameText = ViewBindings.findChildViewById(rootView, id);
      if (fileNameText == null) {
        break missingId;
      }

      id = Id.stop_transfer;
      ImageButton stopButton = ViewBindings.findChildViewById(rootView, id);
      if (stopButton == null) {
        break missingId;
      }

      id = Id.tracking_item_progress;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = Id.transfer_error_icon;
      ImageView errorIcon = ViewBindings.findChildViewById(rootView, id);
      if (errorIcon == null) {
        break missingId;
      }

      // The row root must be a LinearLayout, or this cast throws ClassCastException.
      return new TransferItemBinding((LinearLayout) rootView, fileNameText, stopButton, progressBar,
          errorIcon);
    }
    // Turns the numeric ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
