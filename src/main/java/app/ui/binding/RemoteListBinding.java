/*
 * Gives typed access to the views of a list screen whose root is a ConstraintLayout. The screen
 * has a search bar, filter and sort buttons, a swipe-to-refresh list, selection and edit controls,
 * and three included sub-layouts that each get their own binding. inflate leads into bind. bind
 * checks twenty child ids in a fixed order and hands included views to the matching nested bind as
 * soon as each is found. It then either builds the instance or throws, naming the first absent id.
 * Every field is final, non-null and set once by the private constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.galsario.remote.AppResources;

public final class RemoteListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a plain View, so any widget class with this id is accepted without a cast failure.
   */
  @NonNull
  public final View addView;

  @NonNull
  public final TextView closeText;

  @NonNull
  public final MaterialButton createGroupButton;

  @NonNull
  public final LinearLayout editBottomLayout;

  @NonNull
  public final ConstraintLayout filterToolbarLayout;

  /**
   * Holds the binding of the included error layout rather than the raw view; its fields reach that
   * layout's children.
   */
  @NonNull
  public final ErrorViewBinding braravikTimeoutErrorView;

  @NonNull
  public final MaterialButton moveButton;

  /**
   * Holds the binding of the included no-subscription layout, created in bind from the view found
   * under AppResources.Id.K7.
   */
  @NonNull
  public final NoSubscriptionBinding noSubscriptionView;

  @NonNull
  public final TextView refreshingHint;

  /**
   * Holds the binding of the included empty-state layout, created from the view found under
   * AppResources.Id.j9.
   */
  @NonNull
  public final AccountStepsBinding remoteEmpty;

  @NonNull
  public final RecyclerView remoteRecyclerView;

  @NonNull
  public final SwipeRefreshLayout remoteSwipeRefreshLayout;

  /**
   * Declared as the AndroidX SearchView, so the view with this id must be that class or a
   * subclass; a platform SearchView would fail the cast in bind.
   */
  @NonNull
  public final SearchView searchView;

  @NonNull
  public final TextView searchEmptyView;

  @NonNull
  public final LinearLayout searchLayout;

  @NonNull
  public final CheckBox selectAllCheckbox;

  @NonNull
  public final ImageButton displayPatternButton;

  @NonNull
  public final ImageButton groupSelectorButton;

  @NonNull
  public final ImageButton refreshButton;

  @NonNull
  public final ImageButton sortByButton;

  /**
   * Private, so bind is the only creator; bind reaches this constructor only after all twenty
   * lookups and all three nested binds succeeded.
   */
  private RemoteListBinding(@NonNull ConstraintLayout rootView, @NonNull View addView,
      @NonNull TextView closeText, @NonNull MaterialButton createGroupButton,
      @NonNull LinearLayout editBottomLayout, @NonNull ConstraintLayout filterToolbarLayout,
      @NonNull ErrorViewBinding braravikTimeoutErrorView, @NonNull MaterialButton moveButton,
      @NonNull NoSubscriptionBinding noSubscriptionView, @NonNull TextView refreshingHint,
      @NonNull AccountStepsBinding remoteEmpty, @NonNull RecyclerView remoteRecyclerView,
      @NonNull SwipeRefreshLayout remoteSwipeRefreshLayout, @NonNull SearchView searchView,
      @NonNull TextView searchEmptyView, @NonNull LinearLayout searchLayout,
      @NonNull CheckBox selectAllCheckbox, @NonNull ImageButton displayPatternButton,
      @NonNull ImageButton groupSelectorButton, @NonNull ImageButton refreshButton,
      @NonNull ImageButton sortByButton) {
    this.rootView = rootView;
    this.addView = addView;
    this.closeText = closeText;
    this.createGroupButton = createGroupButton;
    this.editBottomLayout = editBottomLayout;
    this.filterToolbarLayout = filterToolbarLayout;
    this.braravikTimeoutErrorView = braravikTimeoutErrorView;
    this.moveButton = moveButton;
    this.noSubscriptionView = noSubscriptionView;
    this.refreshingHint = refreshingHint;
    this.remoteEmpty = remoteEmpty;
    this.remoteRecyclerView = remoteRecyclerView;
    this.remoteSwipeRefreshLayout = remoteSwipeRefreshLayout;
    this.searchView = searchView;
    this.searchEmptyView = searchEmptyView;
    this.searchLayout = searchLayout;
    this.selectAllCheckbox = selectAllCheckbox;
    this.displayPatternButton = displayPatternButton;
    this.groupSelectorButton = groupSelectorButton;
    this.refreshButton = refreshButton;
    this.sortByButton = sortByButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RemoteListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent: no layout params come from a container and the screen is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RemoteListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns the layout's own root. Attaching is done
    // afterwards by addView, which fails if attachToParent is true and parent is null.
    View root = inflater.inflate(AppResources.Layout2.f0, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RemoteListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is not found.
    int id;
    missingId: {
      id = AppResources.Id.l0;
      // The lookup searches only below rootView. Each found view is cast to its declared type when
      // assigned, so a view of the wrong class throws ClassCastException, not the missing-view
      // exception.
      View addView = ViewBindings.findChildViewById(rootView, id);
      if (addView == null) {
        break missingId;
      }

      id = AppResources.Id.K1;
      TextView closeText = ViewBindings.findChildViewById(rootView, id);
      if (closeText == null) {
        break missingId;
      }

      // Some lookups use descriptive resource names and others short ones; all are plain int ids
      // and go through the same check.
      id = AppResources.Id.btn_create_group;
      MaterialButton createGroupButton = ViewBindings.findChildViewById(rootView, id);
      if (createGroupButton == null) {
        break missingId;
      }

      id = AppResources.Id.M2;
      LinearLayout editBottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (editBottomLayout == null) {
        break missingId;
      }

      id = AppResources.Id.t3;
      ConstraintLayout filterToolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (filterToolbarLayout == null) {
        break missingId;
      }

      id = AppResources.Id.X3;
      View braravikTimeoutErrorView = ViewBindings.findChildViewById(rootView, id);
      if (braravikTimeoutErrorView == null) {
        break missingId;
      }
      // The nested bind runs here, in the middle of the sequence. Any exception from inside the
      // included layout therefore surfaces before the ids after AppResources.Id.X3 are checked.
      ErrorViewBinding binding_braravikTimeoutErrorView = ErrorViewBinding.bind(braravikTimeoutErrorView);

      id = AppResources.Id.btn_move;
      MaterialButton moveButton = ViewBindings.findChildViewById(rootView, id);
      if (moveButton == null) {
        break missingId;
      }

      id = AppResources.Id.K7;
      View noSubscriptionView = ViewBindings.findChildViewById(rootView, id);
      if (noSubscriptionView == null) {
        break missingId;
      }
      // Called only after the view was found, so the nested bind always receives a non-null root.
      NoSubscriptionBinding binding_noSubscriptionView = NoSubscriptionBinding.bind(noSubscriptionView);

      id = AppResources.Id.c9;
      TextView refreshingHint = ViewBindings.findChildViewById(rootView, id);
      if (refreshingHint == null) {
        break missingId;
      }

      id = AppResources.Id.j9;
      View remoteEmpty = ViewBindings.findChildViewById(rootView, id);
      if (remoteEmpty == null) {
        break missingId;
      }
      // The third nested binding; its root is whatever view carries AppResources.Id.j9, whatever
      // that view's class.
      AccountStepsBinding binding_remoteEmpty = AccountStepsBinding.bind(remoteEmpty);

      id = AppResources.Id.l9;
      RecyclerView remoteRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (remoteRecyclerView == null) {
        break missingId;
      }

      id = AppResources.Id.m9;
      // The refresh layout and the recycler are looked up separately; both must exist, or bind
      // stops at whichever of them comes first in the order.
      SwipeRefreshLayout remoteSwipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (remoteSwipeRefreshLayout == null) {
        break missingId;
      }

      id = AppResources.Id.E9;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = AppResources.Id.F9;
      TextView searchEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (searchEmptyView == null) {
        break missingId;
      }

      id = AppResources.Id.G9;
      LinearLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = AppResources.Id.cb_select_all;
      // The select-all checkbox must be found before the four toolbar buttons are checked; if it
      // is missing, their absence goes unreported.
      CheckBox selectAllCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (selectAllCheckbox == null) {
        break missingId;
      }

      id = AppResources.Id.U9;
      ImageButton displayPatternButton = ViewBindings.findChildViewById(rootView, id);
      if (displayPatternButton == null) {
        break missingId;
      }

      id = AppResources.Id.V9;
      ImageButton groupSelectorButton = ViewBindings.findChildViewById(rootView, id);
      if (groupSelectorButton == null) {
        break missingId;
      }

      id = AppResources.Id.W9;
      ImageButton refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = AppResources.Id.X9;
      // Last lookup: if only the sort button is missing, id is AppResources.Id.X9 and the
      // exception names it after all nineteen earlier views were found.
      ImageButton sortByButton = ViewBindings.findChildViewById(rootView, id);
      if (sortByButton == null) {
        break missingId;
      }

      // The root is cast, not looked up, and must be a ConstraintLayout; any other root type
      // throws ClassCastException here.
      return new RemoteListBinding((ConstraintLayout) rootView, addView, closeText,
          createGroupButton, editBottomLayout, filterToolbarLayout, binding_braravikTimeoutErrorView,
          moveButton, binding_noSubscriptionView, refreshingHint, binding_remoteEmpty,
          remoteRecyclerView, remoteSwipeRefreshLayout, searchView, searchEmptyView, searchLayout,
          selectAllCheckbox, displayPatternButton, groupSelectorButton, refreshButton, sortByButton);
    }
    // Reached only through a break, so id still holds the lookup that failed. getResourceName
    // converts it to its resource name for the message, or throws its own exception if the id has
    // no resource entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
