/*
 * Wraps the check_box_item_checkbox layout. Its root, an AppCompatCheckBox, is the only bound
 * view, so there are no child lookups.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;

public final class CheckBoxItemBinding2
  implements ViewBinding
{
  @NonNull
  private final AppCompatCheckBox rootView;
  
  private CheckBoxItemBinding2(@NonNull AppCompatCheckBox rootView)
  {
    this.rootView = rootView;
  }
  
  /**
   * A null root is rejected with a NullPointerException whose message is "rootView". A non-null
   * view that is not an AppCompatCheckBox fails the cast with ClassCastException instead.
   */
  @NonNull
  public static CheckBoxItemBinding2 bind(@NonNull View rootView)
  {
    if (rootView != null) {
      return new CheckBoxItemBinding2((AppCompatCheckBox)rootView);
    }
    throw new NullPointerException("rootView");
  }
  
  @NonNull
  public static CheckBoxItemBinding2 inflate(@NonNull LayoutInflater inflater)
  {
    return inflate(inflater, null, false);
  }
  
  @NonNull
  public static CheckBoxItemBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent)
  {
    // The inflated root goes straight to bind, so the layout's root must itself be the checkbox.
    View root = inflater.inflate(com.galsario.remote.AppResources.Layout.check_box_item_checkbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
  
  @Override
  @NonNull
  public AppCompatCheckBox getRoot()
  {
    return this.rootView;
  }
}
