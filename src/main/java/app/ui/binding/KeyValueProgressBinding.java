/*
 * Binds the key_value_progress layout, a LinearLayoutCompat holding a key text, a progress frame
 * and a value text. bind looks these up in that order and throws a NullPointerException naming the
 * first missing id. The inflate overloads create the tree and delegate to bind. The class exposes
 * five view fields but finds only three views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class KeyValueProgressBinding
  implements ViewBinding
{
  @NonNull
  private final LinearLayoutCompat rootView;
  
  @NonNull
  public final TextView key;

  /**
   * This field is not looked up separately. The constructor assigns it the key TextView, so check
   * and key are one object.
   */
  @NonNull
  public final TextView check;
  
  @NonNull
  public final FrameLayout progress;
  
  @NonNull
  public final TextView value;

  /**
   * The constructor assigns this field the value TextView, so you and value are one object, and
   * setting text through either changes the same view.
   */
  @NonNull
  public final TextView you;
  
  private KeyValueProgressBinding(@NonNull LinearLayoutCompat rootView, @NonNull TextView key, @NonNull FrameLayout progress, @NonNull TextView value)
  {
    this.rootView = rootView;
    this.key = key;
    this.check = this.key;
    this.progress = progress;
    this.value = value;
    this.you = this.value;
  }
  
  @NonNull
  public static KeyValueProgressBinding bind(@NonNull View rootView)
  {
    int id = com.galsario.remote.AppResources.Id.key;
    TextView key = ViewBindings.findChildViewById(rootView, id);
    if (key != null)
    {
      id = com.galsario.remote.AppResources.Id.progress;
      FrameLayout progress = ViewBindings.findChildViewById(rootView, id);
      if (progress != null)
      {
        id = com.galsario.remote.AppResources.Id.value;
        TextView value = ViewBindings.findChildViewById(rootView, id);
        if (value != null) {
          // The root cast comes last, after all three children have been found.
          return new KeyValueProgressBinding((LinearLayoutCompat)rootView, key, progress, value);
        }
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
  
  @NonNull
  public static KeyValueProgressBinding inflate(@NonNull LayoutInflater inflater)
  {
    return inflate(inflater, null, false);
  }
  
  @NonNull
  public static KeyValueProgressBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent)
  {
    View root = inflater.inflate(com.galsario.remote.AppResources.Layout.key_value_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
  
  @Override
  @NonNull
  public LinearLayoutCompat getRoot()
  {
    return this.rootView;
  }
}
