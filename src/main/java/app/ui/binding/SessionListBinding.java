/*
 * Inflates the session_list layout and binds its toolbar area, buttons, hint texts, list,
 * swipe-refresh container and two included sub-layouts under a LinearLayoutCompat root. bind finds
 * the empty and no_network views as plain Views and wraps them with EmptyViewBinding.bind and
 * ScrollViewBinding.bind. It resolves the other views by id in order, and throws
 * NullPointerException naming the first id not found. Both inflate overloads create the tree
 * detached and optionally attach it before binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.galsario.remote.R;

public final class SessionListBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * A nested holder built by EmptyViewBinding.bind from the view found under the empty id.
   */
  @NonNull
  public final EmptyViewBinding empty;

  @NonNull
  public final ConstraintLayout filterToolbarLayout;

  @NonNull
  public final LinearLayoutCompat llList;

  /**
   * A nested holder built by ScrollViewBinding.bind from the view found under the no_network id.
   */
  @NonNull
  public final ScrollViewBinding noNetwork;

  @NonNull
  public final TextView refreshingHint;

  /**
   * Holds the TextView found under the search_empty_view id; the constructor stores its
   * searchEmptyView argument here.
   */
  @NonNull
  public final TextView noSessionHint;

  @NonNull
  public final ImageButton serversRefresh;

  @NonNull
  public final ImageButton sessionFilter;

  @NonNull
  public final ImageButton sessionSort;

  /**
   * The RecyclerView found under ss_list.
   */
  @NonNull
  public final RecyclerView ssList;

  /**
   * The SwipeRefreshLayout found under swipe_refresh_layout.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final Toolbar toolbar;

  /**
   * toolbarLayout is the AppBarLayout and toolbar the Toolbar, each found under its own id.
   */
  @NonNull
  public final AppBarLayout toolbarLayout;

  private SessionListBinding(@NonNull LinearLayoutCompat rootView, @NonNull EmptyViewBinding empty,
      @NonNull ConstraintLayout filterToolbarLayout, @NonNull LinearLayoutCompat llList,
      @NonNull ScrollViewBinding noNetwork, @NonNull TextView refreshingHint,
      @NonNull TextView searchEmptyView, @NonNull ImageButton serversRefresh,
      @NonNull ImageButton sessionFilter, @NonNull ImageButton sessionSort,
      @NonNull RecyclerView ssList, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull Toolbar toolbar, @NonNull AppBarLayout toolbarLayout) {
    this.rootView = rootView;
    this.empty = empty;
    this.filterToolbarLayout = filterToolbarLayout;
    this.llList = llList;
    this.noNetwork = noNetwork;
    this.refreshingHint = refreshingHint;
    // The argument name and the field name differ, so this field takes the view from
    // search_empty_view.
    this.noSessionHint = searchEmptyView;
    this.serversRefresh = serversRefresh;
    this.sessionFilter = sessionFilter;
    this.sessionSort = sessionSort;
    this.ssList = ssList;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static SessionListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SessionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so it returns the LinearLayoutCompat root that bind expects.
    View root = inflater.inflate(R.layout.session_list, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SessionListBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id left in 'id'.
    int id;
    // Control leaves this block by a break, or by the empty or no_network check failing. In every
    // such case id holds the id that was being looked up when it stopped.
    missingId: {
      id = R.id.empty;
      View empty = ViewBindings.findChildViewById(rootView, id);
      // If empty is missing, this if is skipped and control drops out of the block with id equal
      // to R.id.empty, so the message names empty.
      if (empty != null) {
        // The nested holder is built right away, before the later lookups, so it is made even if a
        // later view turns out to be missing.
        EmptyViewBinding binding_empty = EmptyViewBinding.bind(empty);
        id = R.id.filter_toolbar_layout;
        ConstraintLayout filterToolbarLayout = ViewBindings.findChildViewById(rootView, id);
        if (filterToolbarLayout == null) {
          break missingId;
        }

        id = R.id.ll_list;
        LinearLayoutCompat llList = ViewBindings.findChildViewById(rootView, id);
        if (llList == null) {
          break missingId;
        }

        id = R.id.no_network;
        View noNetwork = ViewBindings.findChildViewById(rootView, id);
        // Same shape as the empty case: a missing no_network leaves id at R.id.no_network and
        // falls through to the throw.
        if (noNetwork != null) {
          ScrollViewBinding binding_noNetwork = ScrollViewBinding.bind(noNetwork);
          id = R.id.refreshing_hint;
          TextView refreshingHint = ViewBindings.findChildViewById(rootView, id);
          if (refreshingHint == null) {
            break missingId;
          }

          // Looked up by search_empty_view but passed to the constructor in the position of
          // noSessionHint.
          id = R.id.search_empty_view;
          TextView searchEmptyView = ViewBindings.findChildViewById(rootView, id);
          if (searchEmptyView == null) {
            break missingId;
          }

          id = R.id.servers_refresh;
          ImageButton serversRefresh = ViewBindings.findChildViewById(rootView, id);
          if (serversRefresh == null) {
            break missingId;
          }

          id = R.id.session_filter;
          ImageButton sessionFilter = ViewBindings.findChildViewById(rootView, id);
          if (sessionFilter == null) {
            break missingId;
          }

          id = R.id.session_sort;
          ImageButton sessionSort = ViewBindings.findChildViewById(rootView, id);
          if (sessionSort == null) {
            break missingId;
          }

          id = R.id.ss_list;
          RecyclerView ssList = ViewBindings.findChildViewById(rootView, id);
          if (ssList == null) {
            break missingId;
          }

          id = R.id.swipe_refresh_layout;
          SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
          if (swipeRefreshLayout == null) {
            break missingId;
          }

          id = R.id.toolbar;
          Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
          if (toolbar == null) {
            break missingId;
          }

          id = R.id.toolbar_layout;
          AppBarLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
          if (toolbarLayout == null) {
            break missingId;
          }

          // The cast requires a LinearLayoutCompat root, or it throws ClassCastException. The
          // argument order must match the constructor's parameters.
          return new SessionListBinding((LinearLayoutCompat) rootView, binding_empty,
              filterToolbarLayout, llList, binding_noNetwork, refreshingHint, searchEmptyView,
              serversRefresh, sessionFilter, sessionSort, ssList, swipeRefreshLayout, toolbar,
              toolbarLayout);
        }
      }
    }
    // Whichever path led here, id names the first required view that was not found, e.g.
    // R.id.toolbar when only the toolbar is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
