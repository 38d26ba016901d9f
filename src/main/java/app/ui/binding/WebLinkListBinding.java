/*
 * Binds the web_link_list layout, a ConstraintLayout holding a RecyclerView with id list and a
 * TextView with id web_link. bind uses a labeled block so both lookups share one error path. Each
 * failure breaks out with id set to the view just searched.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class WebLinkListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerList;

  @NonNull
  public final TextView webLinkText;

  private WebLinkListBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerList, @NonNull TextView webLinkText) {
    this.rootView = rootView;
    this.recyclerList = recyclerList;
    this.webLinkText = webLinkText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebLinkListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebLinkListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Detached inflate; attachment happens only through addView when requested, which then
    // requires a non-null parent.
    View root = inflater.inflate(AppResources.Layout.web_link_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebLinkListBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    // Leaving this block by break means a lookup failed. The only normal exit is the return, so
    // code after the block runs only for a missing view.
    missingId: {
      // id is set before each lookup so it still holds the failing id when break jumps out; a
      // missing web_link, for example, leaves id equal to AppResources.Id.web_link.
      id = AppResources.Id.list;
      RecyclerView recyclerList = ViewBindings.findChildViewById(rootView, id);
      if (recyclerList == null) {
        break missingId;
      }

      id = AppResources.Id.web_link;
      TextView webLinkText = ViewBindings.findChildViewById(rootView, id);
      if (webLinkText == null) {
        break missingId;
      }

      return new WebLinkListBinding((ConstraintLayout) rootView, recyclerList, webLinkText);
    }
    // Converts the remembered id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
