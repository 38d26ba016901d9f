/*
 * Wraps the info_list layout, whose root must be a LinearLayout, and exposes its RecyclerView as a
 * typed field. inflate builds the layout and passes the root to bind. bind requires the
 * info_recycler_view child and throws, naming that id, when it is absent.
 */
package app.ui.binding;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class InfoListBinding
  implements ViewBinding
{
  @NonNull
  public final RecyclerView infoList;
  
  @NonNull
  private final LinearLayout rootView;
  
  private InfoListBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView infoList)
  {
    this.rootView = rootView;
    this.infoList = infoList;
  }
  
  @NonNull
  public static InfoListBinding bind(@NonNull View rootView) {
    int id = AppResources.Id.info_recycler_view;
    RecyclerView infoList = ViewBindings.findChildViewById(rootView, id);
    // Only one view is required, so a single check is enough, and the message always names
    // info_recycler_view.
    if (infoList == null)
    {
      Resources resources = rootView.getResources();
      String missingId = resources.getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root is cast, so a root that is not a LinearLayout throws ClassCastException.
    return new InfoListBinding((LinearLayout)rootView, infoList);
  }
  
  @NonNull
  public static InfoListBinding inflate(@NonNull LayoutInflater inflater)
  {
    return inflate(inflater, null, false);
  }
  
  @NonNull
  public static InfoListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent)
  {
    // Inflating without attaching keeps the LinearLayout root as the view that bind receives.
    View view = inflater.inflate(AppResources.Layout2.info_list, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent set to true fails on this call.
      parent.addView(view);
    }
    return bind(view);
  }
  
  @Override
  @NonNull
  public LinearLayout getRoot()
  {
    return this.rootView;
  }
}
