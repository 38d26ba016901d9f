/*
 * Binds the choose_scroll layout, whose root is a ScrollView, to typed fields. These include two
 * nested SessionItemBinding2 objects for the first_item and second_item children. inflate builds
 * the views and passes the root to bind. bind looks up each id in order, binds each item view
 * through SessionItemBinding2.bind as it reaches it, and throws on the first missing view. The
 * nested bindings are built from views of this same tree.
 */
package app.ui.binding;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class ChooseScrollBinding
  implements ViewBinding
{
  @NonNull
  public final LinearLayoutCompat chooseLayout;
  
  @NonNull
  public final SessionItemBinding2 firstItem;
  
  /**
   * This is the root ScrollView. It stays private and is exposed only through getRoot.
   */
  @NonNull
  private final ScrollView rootView;
  
  @NonNull
  public final ImageButton backButton;
  
  @NonNull
  public final LinearLayout dynamicItemLayout;
  
  @NonNull
  public final SessionItemBinding2 secondItem;
  
  @NonNull
  public final TextView listNameText;
  
  @NonNull
  public final TextView pageTitleText;
  
  /**
   * The constructor is private, so every instance has passed all of bind's checks.
   */
  private ChooseScrollBinding(@NonNull ScrollView rootView, @NonNull LinearLayoutCompat chooseLayout, @NonNull SessionItemBinding2 firstItem, @NonNull ImageButton backButton, @NonNull LinearLayout dynamicItemLayout, @NonNull SessionItemBinding2 secondItem, @NonNull TextView listNameText, @NonNull TextView pageTitleText)
  {
    this.rootView = rootView;
    this.chooseLayout = chooseLayout;
    this.firstItem = firstItem;
    this.backButton = backButton;
    this.dynamicItemLayout = dynamicItemLayout;
    this.secondItem = secondItem;
    this.listNameText = listNameText;
    this.pageTitleText = pageTitleText;
  }
  
  @NonNull
  public static ChooseScrollBinding bind(@NonNull View rootView) {
    // id always holds the id most recently looked up, so the exception after the nested ifs names
    // the view that was missing.
    int id = AppResources.Id.choose_layout;
    LinearLayoutCompat chooseLayout = ViewBindings.findChildViewById(rootView, id);
    if (chooseLayout != null)
    {
      id = AppResources.Id.first_item;
      // first_item is fetched as a plain View because it is held only through its nested binding.
      // Here it is only checked for presence.
      View firstItemView = ViewBindings.findChildViewById(rootView, id);
      if (firstItemView != null)
      {
        // first_item is bound as a nested SessionItemBinding2 right away, so an error from it is thrown
        // before ib_back and the later ids are looked up.
        SessionItemBinding2 firstItem = SessionItemBinding2.bind(firstItemView);
        id = AppResources.Id.ib_back;
        ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
        if (backButton != null)
        {
          id = AppResources.Id.layout_dynamic_item;
          LinearLayout dynamicItemLayout = ViewBindings.findChildViewById(rootView, id);
          if (dynamicItemLayout != null)
          {
            id = AppResources.Id.second_item;
            View secondItemView = ViewBindings.findChildViewById(rootView, id);
            if (secondItemView != null)
            {
              // A failure inside this nested bind propagates from this call, after ib_back and
              // layout_dynamic_item have already been found.
              SessionItemBinding2 secondItem = SessionItemBinding2.bind(secondItemView);
              id = AppResources.Id.tv_list_name;
              TextView listNameText = ViewBindings.findChildViewById(rootView, id);
              if (listNameText != null)
              {
                id = AppResources.Id.tv_page_title;
                TextView pageTitleText = ViewBindings.findChildViewById(rootView, id);
                if (pageTitleText != null)
                {
                  // This is reached only when all six lookups succeed. The cast requires the root
                  // to be a ScrollView.
                  return new ChooseScrollBinding((ScrollView)rootView, chooseLayout, firstItem, backButton, dynamicItemLayout, secondItem, listNameText, pageTitleText);
                }
              }
            }
          }
        }
      }
    }
    // The message covers only ids looked up in this method. A view missing inside either item
    // fails from SessionItemBinding2.bind instead.
    Resources resources = rootView.getResources();
    String missingId = resources.getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
  
  @NonNull
  public static ChooseScrollBinding inflate(@NonNull LayoutInflater inflater)
  {
    return inflate(inflater, null, false);
  }
  
  @NonNull
  public static ChooseScrollBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent)
  {
    // The inflater is never asked to attach, so bind receives the ScrollView root rather than
    // parent.
    View view = inflater.inflate(AppResources.Layout2.choose_scroll, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true.
      parent.addView(view);
    }
    return bind(view);
  }
  
  @Override
  @NonNull
  public ScrollView getRoot()
  {
    return this.rootView;
  }
}
