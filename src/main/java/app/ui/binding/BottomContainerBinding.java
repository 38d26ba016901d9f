/*
 * Inflates the bottom_container layout and keeps typed references to its FrameLayout root and its
 * one FragmentContainerView. Both inflate overloads end in bind, which confirms the child exists
 * and otherwise throws with the resource name of the absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class BottomContainerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FragmentContainerView container;

  private BottomContainerBinding(@NonNull FrameLayout rootView,
      @NonNull FragmentContainerView bottomContainer) {
    this.rootView = rootView;
    this.container = bottomContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false, so the parent only supplies layout parameters here;
    // attaching is done by the addView below, which means attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(AppResources.Layout2.bottom_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomContainerBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its resource id for the error message.
    int id;
    missingId: {
      id = AppResources.Id.bottom_container;
      FragmentContainerView bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      // The root is cast, not looked up, so the layout's top element has to be a FrameLayout or
      // this throws ClassCastException.
      return new BottomContainerBinding((FrameLayout) rootView, bottomContainer);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
