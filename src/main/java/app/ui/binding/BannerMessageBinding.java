/*
 * Binds a banner layout whose only required child is a message TextView under a ConstraintLayout
 * root, which is also exposed as bannerLayout. Inflation goes through the three-argument inflate,
 * which creates the view detached and then calls bind to resolve and check the child. A missing
 * child surfaces as a NullPointerException carrying the child's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class BannerMessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bannerLayout;

  @NonNull
  public final TextView messageText;

  private BannerMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bannerLayout, @NonNull TextView messageText) {
    this.rootView = rootView;
    this.bannerLayout = bannerLayout;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BannerMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build layout params from, and the returned root
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BannerMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(AppResources.Layout.banner_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BannerMessageBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    missingId: {
      ConstraintLayout bannerLayout = (ConstraintLayout) rootView;

      // Only one child is required here, so a missing message view is the only case that reaches
      // the throw below.
      id = AppResources.Id.message;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      return new BannerMessageBinding((ConstraintLayout) rootView, bannerLayout, messageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName turns the numeric id back into its full resource name so the error message
    // is readable.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
