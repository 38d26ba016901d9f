/*
 * Gives typed access to the four views of the dialog_content layout: a title, a dismiss text, the
 * content text and the NestedScrollView around it. inflate builds the layout and passes its root
 * to bind. bind checks each child by ID and either builds the binding or throws, naming the first
 * view that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources.Id;
import com.galsario.remote.AppResources.Layout2;

public final class DialogContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  /**
   * Bound from Id.close, but held as a TextView rather than a button.
   */
  @NonNull
  public final TextView dismissText;

  @NonNull
  public final TextView contentText;

  /**
   * Bound from Id.content_layout.
   */
  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView titleText;

  private DialogContentBinding(@NonNull LinearLayout rootView, @NonNull TextView dismissText,
      @NonNull TextView contentText, @NonNull NestedScrollView scrollView,
      @NonNull TextView titleText) {
    this.root = rootView;
    this.dismissText = dismissText;
    this.contentText = contentText;
    this.scrollView = scrollView;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static DialogContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens after inflating so that bind receives the layout root and not the parent;
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(Layout2.dialog_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogContentBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // id is set before each lookup, so after a break it holds the first missing ID in the order
    // close, content, content_layout, title.
    missingId: {
      id = Id.close;
      TextView dismissText = ViewBindings.findChildViewById(rootView, id);
      if (dismissText == null) {
        break missingId;
      }

      id = Id.content;
      TextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = Id.content_layout;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = Id.title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Fails with a ClassCastException if the root view is not a LinearLayout.
      return new DialogContentBinding((LinearLayout) rootView, dismissText, contentText, scrollView,
          titleText);
    }
    // The numeric ID is turned into its resource name so the message shows which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
