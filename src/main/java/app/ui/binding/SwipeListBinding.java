/*
 * Binds the swipe_list layout. Its root is a ConstraintLayout holding a nested error layout, a
 * RecyclerView, two text views and a SwipeRefreshLayout. The inflate overloads create the tree and
 * hand the root to bind. bind resolves each child by ID, wrapping the nested error layout in its
 * own ErrorViewBinding. If a required child is absent, the search stops and a NullPointerException
 * names the missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

/**
 * A view binding class for the layout <code>swipe_list</code>.
 */
public final class SwipeListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  /**
   * Wraps a nested layout whose root is the view with ID error_view, bound through
   * ErrorViewBinding.
   */
  @NonNull
  public final ErrorViewBinding errorView;

  /**
   * Found under the ID live_recycler_view, not a name matching the field.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView recentEmpty;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final TextView refreshingHint;

  /**
   * Private. bind is the only caller, and it supplies the already built ErrorViewBinding rather
   * than a raw view.
   */
  private SwipeListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ErrorViewBinding errorView, @NonNull RecyclerView liveRecyclerView,
      @NonNull TextView recentEmpty, @NonNull SwipeRefreshLayout refreshLayout,
      @NonNull TextView refreshingHint) {
    this.rootLayout = rootView;
    this.errorView = errorView;
    this.recyclerView = liveRecyclerView;
    this.recentEmpty = recentEmpty;
    this.refreshLayout = refreshLayout;
    this.refreshingHint = refreshingHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static SwipeListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SwipeListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attachment happens below, and it requires parent to
    // be non-null when attachToParent is true.
    View root = inflater.inflate(AppResources.Layout2.swipe_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwipeListBinding bind(@NonNull View rootView) {
    // Tracks the ID of the current lookup, so the exception after the block identifies the first
    // missing child.
    int id;
    missingId: {
      id = AppResources.Id.error_view;
      // Typed as plain View, because only its presence is checked here. Its contents are bound by
      // ErrorViewBinding.
      View errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }
      // The nested binding is built as soon as the error root is found, before the remaining
      // lookups run. If a later child is missing, this binding is simply discarded.
      ErrorViewBinding binding_errorView = ErrorViewBinding.bind(errorView);

      id = AppResources.Id.live_recycler_view;
      // The local is named recyclerView, but the ID looked up is live_recycler_view.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = AppResources.Id.recent_empty;
      TextView recentEmpty = ViewBindings.findChildViewById(rootView, id);
      if (recentEmpty == null) {
        break missingId;
      }

      id = AppResources.Id.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = AppResources.Id.refreshing_hint;
      TextView refreshingHint = ViewBindings.findChildViewById(rootView, id);
      if (refreshingHint == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so the layout's top-level view must be of that type.
      return new SwipeListBinding((ConstraintLayout) rootView, binding_errorView, recyclerView,
          recentEmpty, refreshLayout, refreshingHint);
    }
    // Reached only by a break. It converts the stored numeric ID into a resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
