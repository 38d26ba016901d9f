/*
 * Gives typed access to theme_options: three RadioButtons (dark, normal and system) plus a title,
 * under a ConstraintLayout root. bind finds them in that order and throws a NullPointerException
 * naming the first missing id. The inflate overloads create the tree and delegate to bind. Nothing
 * here links the three buttons into a group or reads their checked state.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ThemeOptionsBinding
  implements ViewBinding
{
  @NonNull
  public final RadioButton dark;
  
  @NonNull
  public final RadioButton normal;
  
  @NonNull
  private final ConstraintLayout rootView;
  
  @NonNull
  public final RadioButton system;
  
  @NonNull
  public final TextView title;
  
  private ThemeOptionsBinding(@NonNull ConstraintLayout rootView, @NonNull RadioButton dark, @NonNull RadioButton normal, @NonNull RadioButton system, @NonNull TextView title)
  {
    this.rootView = rootView;
    this.dark = dark;
    this.normal = normal;
    this.system = system;
    this.title = title;
  }
  
  /**
   * Take dark and normal present but system missing: id holds system when the checks unwind, so
   * the message names system and title is never searched.
   */
  @NonNull
  public static ThemeOptionsBinding bind(@NonNull View rootView)
  {
    int id = com.galsario.remote.AppResources.Id.dark;
    RadioButton dark = ViewBindings.findChildViewById(rootView, id);
    if (dark != null)
    {
      id = com.galsario.remote.AppResources.Id.normal;
      RadioButton normal = ViewBindings.findChildViewById(rootView, id);
      if (normal != null)
      {
        id = com.galsario.remote.AppResources.Id.system;
        RadioButton system = ViewBindings.findChildViewById(rootView, id);
        if (system != null)
        {
          id = com.galsario.remote.AppResources.Id.title;
          TextView title = ViewBindings.findChildViewById(rootView, id);
          if (title != null) {
            return new ThemeOptionsBinding((ConstraintLayout)rootView, dark, normal, system, title);
          }
        }
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
  
  @NonNull
  public static ThemeOptionsBinding inflate(@NonNull LayoutInflater inflater)
  {
    return inflate(inflater, null, false);
  }
  
  @NonNull
  public static ThemeOptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent)
  {
    // Passing parent with false lets the inflater size the root from parent's layout parameters
    // without attaching it. Attachment happens below, only on request.
    View root = inflater.inflate(com.galsario.remote.AppResources.Layout.theme_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
  
  @Override
  @NonNull
  public ConstraintLayout getRoot()
  {
    return this.rootView;
  }
}
