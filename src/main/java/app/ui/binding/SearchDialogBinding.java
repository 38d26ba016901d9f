/*
 * Binds the search_dialog layout, whose root is a ConstraintLayout, to its close button,
 * description, list, OK button, search field and title. inflate creates the views and passes the
 * root to bind. bind looks up the six ids in a fixed order and throws, naming the first one it
 * cannot find.
 */
package app.ui.binding;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class SearchDialogBinding
  implements ViewBinding
{
  @NonNull
  public final ImageButton closeButton;
  
  @NonNull
  public final TextView descriptionText;
  
  @NonNull
  public final RecyclerView listView;
  
  @NonNull
  public final TextView okButton;
  
  @NonNull
  public final SearchView searchView;
  
  @NonNull
  public final TextView titleText;
  
  /**
   * This is the root ConstraintLayout, returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;
  
  private SearchDialogBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton closeButton, @NonNull TextView descriptionText, @NonNull RecyclerView listView, @NonNull TextView okButton, @NonNull SearchView searchView, @NonNull TextView titleText)
  {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.descriptionText = descriptionText;
    this.listView = listView;
    this.okButton = okButton;
    this.searchView = searchView;
    this.titleText = titleText;
  }
  
  @NonNull
  public static SearchDialogBinding bind(@NonNull View rootView) {
    // Each lookup overwrites id first, so after a failed lookup it still names the view that was
    // absent.
    int id = AppResources.Id.close;
    ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
    if (closeButton != null)
    {
      id = AppResources.Id.desc;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText != null)
      {
        id = AppResources.Id.group;
        // The listView field is a RecyclerView read from the group id.
        RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
        if (listView != null)
        {
          id = AppResources.Id.ok;
          TextView okButton = ViewBindings.findChildViewById(rootView, id);
          if (okButton != null)
          {
            id = AppResources.Id.search;
            SearchView searchView = ViewBindings.findChildViewById(rootView, id);
            if (searchView != null)
            {
              // Lookups search only beneath rootView, so this title id resolves to this layout's
              // own view.
              id = AppResources.Id.title;
              TextView titleText = ViewBindings.findChildViewById(rootView, id);
              if (titleText != null)
              {
                // This is reached only when all six views exist. The root must be a
                // ConstraintLayout for the cast to succeed.
                return new SearchDialogBinding((ConstraintLayout)rootView, closeButton, descriptionText, listView, okButton, searchView, titleText);
              }
            }
          }
        }
      }
    }
    // For example, if close and desc are present but group is missing, id is still group here, and
    // the message names it.
    Resources resources = rootView.getResources();
    String missingId = resources.getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
  
  @NonNull
  public static SearchDialogBinding inflate(@NonNull LayoutInflater inflater)
  {
    return inflate(inflater, null, false);
  }
  
  @NonNull
  public static SearchDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent)
  {
    // The view is inflated unattached, so bind always gets the dialog's own root.
    View view = inflater.inflate(AppResources.Layout2.search_dialog, parent, false);
    if (attachToParent) {
      // attachToParent set to true requires a non-null parent.
      parent.addView(view);
    }
    return bind(view);
  }
  
  @Override
  @NonNull
  public ConstraintLayout getRoot()
  {
    return this.rootView;
  }
}
