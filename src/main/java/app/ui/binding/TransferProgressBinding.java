/*
 * Binds the transfer progress layout to typed references for a close button, an icon, a progress
 * bar, a title and an inner layout. inflate builds the view tree from the layout resource and
 * passes its root to bind. bind looks up the five children by id in a fixed order and throws a
 * NullPointerException naming the first one missing. A returned binding always has every field
 * set.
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

import com.galsario.remote.AppResources;

public final class TransferProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final ImageButton closeBtn;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout transferLayout;

  /**
   * The constructor is private, so callers obtain instances only through inflate or bind.
   */
  private TransferProgressBinding(@NonNull LinearLayout rootView, @NonNull ImageButton closeBtn,
      @NonNull ImageView icon, @NonNull ProgressBar progress, @NonNull TextView title,
      @NonNull LinearLayout transferLayout) {
    this.root = rootView;
    this.closeBtn = closeBtn;
    this.icon = icon;
    this.progress = progress;
    this.title = title;
    this.transferLayout = transferLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static TransferProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TransferProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout's own root. When attachToParent is
    // true, the parent must be non-null for the addView below.
    View root = inflater.inflate(AppResources.Layout2.transfer_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransferProgressBinding bind(@NonNull View rootView) {
    // Breaking out of the block leaves id at the first view that was not found.
    int id;
    missingId: {
      // The close button is checked first, so if every child is missing the message names
      // close_btn.
      id = AppResources.Id.close_btn;
      ImageButton closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = AppResources.Id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = AppResources.Id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = AppResources.Id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // If only transfer_layout is absent, the four earlier lookups succeed and id ends here, so
      // the exception names transfer_layout.
      id = AppResources.Id.transfer_layout;
      LinearLayout transferLayout = ViewBindings.findChildViewById(rootView, id);
      if (transferLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout, and it runs only
      // after all five lookups succeed.
      return new TransferProgressBinding((LinearLayout) rootView, closeBtn, icon, progress, title,
          transferLayout);
    }
    // The id left by the break is resolved to its resource name so the exception identifies the
    // absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
