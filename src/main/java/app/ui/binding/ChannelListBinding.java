/*
 * Wraps the inflated channel_list layout with typed references to its list, refresh container,
 * hint texts and two included sub-layouts. The inflate methods create the view and pass its root
 * to bind. bind finds each id under the root in a fixed order and binds the two included layouts
 * through their own binding classes. It throws NullPointerException naming the first id it cannot
 * find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class ChannelListBinding implements ViewBinding {
  /**
   * Typed LinearLayout because bind casts the root to that class when it builds the binding.
   */
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final RecyclerView channelList;

  /**
   * homeLayout and noNetwork hold nested bindings of included layouts; their own views are reached
   * through these objects.
   */
  @NonNull
  public final SessionItemBinding homeLayout;

  @NonNull
  public final View line;

  @NonNull
  public final NoNetworkBinding noNetwork;

  @NonNull
  public final ConstraintLayout pageSuccess;

  @NonNull
  public final TextView refreshingHint;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final TextView tvChannel;

  private ChannelListBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView channelList, @NonNull SessionItemBinding homeLayout,
      @NonNull View line, @NonNull NoNetworkBinding noNetwork,
      @NonNull ConstraintLayout pageSuccess, @NonNull TextView refreshingHint,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull TextView tvChannel) {
    this.root = rootView;
    this.channelList = channelList;
    this.homeLayout = homeLayout;
    this.line = line;
    this.noNetwork = noNetwork;
    this.pageSuccess = pageSuccess;
    this.refreshingHint = refreshingHint;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tvChannel = tvChannel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ChannelListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent supplies layout parameters for the inflated view. When attachToParent is true, addView
   * is called on it, so it must then be non-null.
   */
  @NonNull
  public static ChannelListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(AppResources.Layout.channel_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChannelListBinding bind(@NonNull View rootView) {
    // id holds the lookup that failed when the block is left by break.
    int id;
    missingId: {
      // The first failing lookup in this order stops bind and later ids are not checked. A layout
      // missing several ids therefore reports only the earliest one in this sequence.
      id = AppResources.Id.channel_list;
      RecyclerView channelList = ViewBindings.findChildViewById(rootView, id);
      if (channelList == null) {
        break missingId;
      }

      id = AppResources.Id.home_layout;
      View homeLayout = ViewBindings.findChildViewById(rootView, id);
      if (homeLayout == null) {
        break missingId;
      }
      // SessionItemBinding.bind receives the found view as its own root, not the whole page.
      SessionItemBinding binding_homeLayout = SessionItemBinding.bind(homeLayout);

      id = AppResources.Id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = AppResources.Id.no_network;
      View noNetwork = ViewBindings.findChildViewById(rootView, id);
      if (noNetwork == null) {
        break missingId;
      }
      NoNetworkBinding binding_noNetwork = NoNetworkBinding.bind(noNetwork);

      id = AppResources.Id.page_success;
      ConstraintLayout pageSuccess = ViewBindings.findChildViewById(rootView, id);
      if (pageSuccess == null) {
        break missingId;
      }

      id = AppResources.Id.refreshing_hint;
      TextView refreshingHint = ViewBindings.findChildViewById(rootView, id);
      if (refreshingHint == null) {
        break missingId;
      }

      id = AppResources.Id.swipe_refresh_layout;
      // Typed lookups like this one cast through the generic return of findChildViewById. A view
      // of another class under this id throws ClassCastException instead of the missing-id error.
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = AppResources.Id.tv_channel;
      TextView tvChannel = ViewBindings.findChildViewById(rootView, id);
      if (tvChannel == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the cast of the root to LinearLayout comes
      // last.
      return new ChannelListBinding((LinearLayout) rootView, channelList, binding_homeLayout, line,
          binding_noNetwork, pageSuccess, refreshingHint, swipeRefreshLayout, tvChannel);
    }
    // getResourceName converts the id that failed into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
