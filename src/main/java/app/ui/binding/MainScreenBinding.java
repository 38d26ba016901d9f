/*
 * Gives typed access to the main_screen layout: a CoordinatorLayout root and fourteen required
 * descendants. These cover a toolbar and tabs, content and fragment containers, a permission
 * prompt, a progress bar and a set of transfer buttons. bind resolves the fourteen in a fixed
 * nested order. It either returns a binding holding all of them or throws a NullPointerException
 * naming the first id it could not find. The inflate overloads build the tree from the layout and
 * delegate to bind, and getRoot() returns the cast root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

public final class MainScreenBinding
  implements ViewBinding
{
  /**
   * findChildViewById's generic result is checked where bind assigns it to a FrameLayout local. If
   * the view under the content id is of another class, bind fails with ClassCastException rather
   * than returning null.
   */
  @NonNull
  public final FrameLayout content;
  
  @NonNull
  public final FrameLayout fragmentContainer;
  
  @NonNull
  public final ConstraintLayout layoutContainer;
  
  @NonNull
  public final LinearLayout noPermissionViewContainer;
  
  @NonNull
  public final ProgressBar outsideProgressBar;
  
  @NonNull
  public final Button permissionGrantButton;
  
  @NonNull
  public final TextView permissionHintView;
  
  @NonNull
  private final CoordinatorLayout rootView;
  
  @NonNull
  public final TabLayout tabLayout;
  
  @NonNull
  public final Toolbar toolbar;
  
  @NonNull
  public final LinearLayout transferActionContainer;
  
  @NonNull
  public final Button transferCancelButton;
  
  @NonNull
  public final Button transferStartButton;
  
  /**
   * This is a MaterialButton, while the other two transfer buttons are plain Buttons. The view
   * under transfer_to_button in the layout must therefore be a MaterialButton for the typed
   * assignment in bind to succeed.
   */
  @NonNull
  public final MaterialButton transferToButton;
  
  @NonNull
  public final LinearLayout transferToButtonContainer;
  
  /**
   * Only bind calls this, and only after every lookup has succeeded, so no field of a constructed
   * binding is ever null.
   */
  private MainScreenBinding(@NonNull CoordinatorLayout rootView, @NonNull FrameLayout content, @NonNull FrameLayout fragmentContainer, @NonNull ConstraintLayout layoutContainer, @NonNull LinearLayout noPermissionViewContainer, @NonNull ProgressBar outsideProgressBar, @NonNull Button permissionGrantButton, @NonNull TextView permissionHintView, @NonNull TabLayout tabLayout, @NonNull Toolbar toolbar, @NonNull LinearLayout transferActionContainer, @NonNull Button transferCancelButton, @NonNull Button transferStartButton, @NonNull MaterialButton transferToButton, @NonNull LinearLayout transferToButtonContainer)
  {
    this.rootView = rootView;
    this.content = content;
    this.fragmentContainer = fragmentContainer;
    this.layoutContainer = layoutContainer;
    this.noPermissionViewContainer = noPermissionViewContainer;
    this.outsideProgressBar = outsideProgressBar;
    this.permissionGrantButton = permissionGrantButton;
    this.permissionHintView = permissionHintView;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.transferActionContainer = transferActionContainer;
    this.transferCancelButton = transferCancelButton;
    this.transferStartButton = transferStartButton;
    this.transferToButton = transferToButton;
    this.transferToButtonContainer = transferToButtonContainer;
  }
  
  /**
   * Each lookup is nested inside the previous null check, so lookups stop at the first failure and
   * later ids are never searched. id is reassigned before each lookup, so it names the view being
   * checked. For example, if tab_layout is absent, the seven views before it are found, id holds
   * tab_layout, and the exception reports it.
   */
  @NonNull
  public static MainScreenBinding bind(@NonNull View rootView)
  {
    // findChildViewById returns null when no view under the root carries this id, and also when
    // the root is not a ViewGroup. In either case bind fails here on content.
    int id = com.galsario.remote.AppResources.Id.content;
    FrameLayout content = ViewBindings.findChildViewById(rootView, id);
    if (content != null)
    {
      id = com.galsario.remote.AppResources.Id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer != null)
      {
        id = com.galsario.remote.AppResources.Id.layout_container;
        ConstraintLayout layoutContainer = ViewBindings.findChildViewById(rootView, id);
        if (layoutContainer != null)
        {
          id = com.galsario.remote.AppResources.Id.no_permission_view_container;
          LinearLayout noPermissionViewContainer = ViewBindings.findChildViewById(rootView, id);
          if (noPermissionViewContainer != null)
          {
            id = com.galsario.remote.AppResources.Id.outside_progress_bar;
            ProgressBar outsideProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (outsideProgressBar != null)
            {
              id = com.galsario.remote.AppResources.Id.permission_grant_button;
              Button permissionGrantButton = ViewBindings.findChildViewById(rootView, id);
              if (permissionGrantButton != null)
              {
                id = com.galsario.remote.AppResources.Id.permission_hint_view;
                TextView permissionHintView = ViewBindings.findChildViewById(rootView, id);
                if (permissionHintView != null)
                {
                  id = com.galsario.remote.AppResources.Id.tab_layout;
                  TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
                  if (tabLayout != null)
                  {
                    id = com.galsario.remote.AppResources.Id.toolbar;
                    Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                    if (toolbar != null)
                    {
                      id = com.galsario.remote.AppResources.Id.transfer_action_container;
                      LinearLayout transferActionContainer = ViewBindings.findChildViewById(rootView, id);
                      if (transferActionContainer != null)
                      {
                        id = com.galsario.remote.AppResources.Id.transfer_cancel_button;
                        Button transferCancelButton = ViewBindings.findChildViewById(rootView, id);
                        if (transferCancelButton != null)
                        {
                          id = com.galsario.remote.AppResources.Id.transfer_start_button;
                          Button transferStartButton = ViewBindings.findChildViewById(rootView, id);
                          if (transferStartButton != null)
                          {
                            id = com.galsario.remote.AppResources.Id.transfer_to_button;
                            MaterialButton transferToButton = ViewBindings.findChildViewById(rootView, id);
                            if (transferToButton != null)
                            {
                              id = com.galsario.remote.AppResources.Id.transfer_to_button_container;
                              LinearLayout transferToButtonContainer = ViewBindings.findChildViewById(rootView, id);
                              if (transferToButtonContainer != null) {
                                // The CoordinatorLayout cast runs only after all fourteen lookups
                                // succeed.
                                return new MainScreenBinding((CoordinatorLayout)rootView, content, fragmentContainer, layoutContainer, noPermissionViewContainer, outsideProgressBar, permissionGrantButton, permissionHintView, tabLayout, toolbar, transferActionContainer, transferCancelButton, transferStartButton, transferToButton, transferToButtonContainer);
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // This single throw serves every failed check, because id was kept current through the
    // nesting.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
  
  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater)
  {
    return inflate(inflater, null, false);
  }
  
  @NonNull
  public static MainScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent)
  {
    // The root is inflated detached, with parent only informing its layout parameters. It is then
    // added to parent on request, which needs a non-null parent.
    View root = inflater.inflate(com.galsario.remote.AppResources.Layout.main_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
  
  @Override
  @NonNull
  public CoordinatorLayout getRoot()
  {
    return this.rootView;
  }
}
