/*
 * Gives typed access to the views of a screen layout whose root is a CoordinatorLayout: two frame
 * containers, a content column, a tab strip, a toolbar and an app bar. Both inflate overloads lead
 * into bind. bind checks six child ids in a fixed order and returns a fully populated instance, or
 * throws naming the first id it could not find. Fields are final and are assigned only by the
 * private constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.galsario.remote.AppResources;

public final class MainBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Filled from the constructor's contentFrame argument, the view bind finds under
   * AppResources.Id.U1.
   */
  @NonNull
  public final FrameLayout contentLayout;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final LinearLayoutCompat rlContent;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * Private, so bind is the only way to get an instance; bind calls it only after all six lookups
   * succeeded.
   */
  private MainBinding(@NonNull CoordinatorLayout rootView, @NonNull FrameLayout contentFrame,
      @NonNull FrameLayout fragmentContainer, @NonNull LinearLayoutCompat rlContent,
      @NonNull TabLayout tabLayout, @NonNull Toolbar toolbar, @NonNull AppBarLayout appBarLayout) {
    this.rootView = rootView;
    this.contentLayout = contentFrame;
    this.fragmentContainer = fragmentContainer;
    this.rlContent = rlContent;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.appBarLayout = appBarLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no layout params are derived from a container and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflation never attaches, so the inflater returns the layout's own root. Attaching is done
    // by addView, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(AppResources.Layout2.g, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is not found.
    int id;
    missingId: {
      id = AppResources.Id.U1;
      // Lookups search only below rootView. A view found with the right id but a different class
      // throws ClassCastException at this assignment.
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = AppResources.Id.T3;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = AppResources.Id.u9;
      LinearLayoutCompat rlContent = ViewBindings.findChildViewById(rootView, id);
      if (rlContent == null) {
        break missingId;
      }

      id = AppResources.Id.bc;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = AppResources.Id.Oc;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The app bar is checked last, so if both it and an earlier view are absent, the exception
      // names the earlier one.
      id = AppResources.Id.Pc;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a CoordinatorLayout; any other root throws
      // ClassCastException here, after every id was found.
      return new MainBinding((CoordinatorLayout) rootView, contentFrame, fragmentContainer,
          rlContent, tabLayout, toolbar, appBarLayout);
    }
    // Reached only through a break, so id names the first failing lookup, which getResourceName
    // turns into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
