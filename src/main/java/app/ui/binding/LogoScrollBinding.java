/*
 * Inflates the logo_scroll layout, a ScrollView holding an inner ConstraintLayout and a logo
 * ImageView. inflate creates the tree without attaching, attaches it to parent when asked, and
 * calls bind. bind finds inner_constraint and then logo_image by id, and throws
 * NullPointerException naming the first one missing. It uses the same id names as the matching
 * fields in LoginPortalBinding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class LogoScrollBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The ConstraintLayout found under inner_constraint inside the scrolling root.
   */
  @NonNull
  public final ConstraintLayout innerConstraint;

  /**
   * The ImageView found under logo_image.
   */
  @NonNull
  public final ImageView logoImage;

  private LogoScrollBinding(@NonNull ScrollView rootView,
      @NonNull ConstraintLayout innerConstraint, @NonNull ImageView logoImage) {
    this.rootView = rootView;
    this.innerConstraint = innerConstraint;
    this.logoImage = logoImage;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LogoScrollBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LogoScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so it returns the layout's own ScrollView root for bind to
    // search.
    View root = inflater.inflate(R.layout.logo_scroll, parent, false);
    if (attachToParent) {
      // Attaching by hand requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LogoScrollBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id left in 'id'.
    int id;
    // The labelled block lets both lookups share one error path: a break skips the return and
    // leaves id set to the view that was not found.
    missingId: {
      // inner_constraint is checked first, so when both views are missing the message names
      // inner_constraint.
      id = R.id.inner_constraint;
      ConstraintLayout innerConstraint = ViewBindings.findChildViewById(rootView, id);
      if (innerConstraint == null) {
        break missingId;
      }

      id = R.id.logo_image;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      // The cast requires a ScrollView root, or it throws ClassCastException.
      return new LogoScrollBinding((ScrollView) rootView, innerConstraint, logoImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException text is the fixed prefix followed by the resolved resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
