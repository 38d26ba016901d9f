/*
 * Binds the empty_state layout, whose root is a NestedScrollView, to four required children: a
 * button, an icon, a tip text and a RelativeLayout. inflate creates the tree, attaches it to a
 * parent only when told to, and then calls bind. bind checks each child in turn and throws a
 * NullPointerException with the resource name of the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

/**
 * A view binding class for the layout <code>empty_state</code>.
 */
public final class EmptyStateBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button addButton;

  @NonNull
  public final ImageView emptyIcon;

  @NonNull
  public final TextView emptyTip;

  @NonNull
  public final RelativeLayout emptyLayout;

  /**
   * The constructor parameters map to differently named fields: btEmptyCreate is stored as
   * addButton and llEmpty as emptyLayout.
   */
  private EmptyStateBinding(@NonNull NestedScrollView rootView, @NonNull Button btEmptyCreate,
      @NonNull ImageView emptyIcon, @NonNull TextView emptyTip,
      @NonNull RelativeLayout llEmpty) {
    this.rootView = rootView;
    this.addButton = btEmptyCreate;
    this.emptyIcon = emptyIcon;
    this.emptyTip = emptyTip;
    this.emptyLayout = llEmpty;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyStateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmptyStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the root proper layout params. The
    // manual addView below then needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(AppResources.Layout2.empty_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmptyStateBinding bind(@NonNull View rootView) {
    // Records the ID being looked up, so a break reports the exact child that was missing.
    int id;
    missingId: {
      // The button is looked up under bt_empty_create and later becomes addButton.
      id = AppResources.Id.bt_empty_create;
      Button createButton = ViewBindings.findChildViewById(rootView, id);
      if (createButton == null) {
        break missingId;
      }

      id = AppResources.Id.empty_icon;
      ImageView emptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (emptyIcon == null) {
        break missingId;
      }

      id = AppResources.Id.empty_tip;
      TextView emptyTip = ViewBindings.findChildViewById(rootView, id);
      if (emptyTip == null) {
        break missingId;
      }

      // The ID ll_empty resolves to the view stored as emptyLayout.
      id = AppResources.Id.ll_empty;
      RelativeLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      // The cast requires the layout root to be a NestedScrollView, the type getRoot returns.
      return new EmptyStateBinding((NestedScrollView) rootView, createButton, emptyIcon,
          emptyTip, emptyLayout);
    }
    // Only breaks reach here. The numeric ID is turned into its resource name for the thrown
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
