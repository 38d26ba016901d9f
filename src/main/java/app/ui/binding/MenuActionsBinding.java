/*
 * Binds the two text views of an actions menu layout to typed fields. The layout is either created
 * through inflate or an existing view is wrapped through bind, which throws naming the first
 * required ID it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

public final class MenuActionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView deleteText;

  @NonNull
  public final TextView duplicateText;

  /**
   * Both children are TextView, so the argument order here and in bind is the only thing keeping
   * the delete and duplicate views apart.
   */
  private MenuActionsBinding(@NonNull LinearLayout rootView, @NonNull TextView deleteText,
      @NonNull TextView duplicateText) {
    this.rootView = rootView;
    this.deleteText = deleteText;
    this.duplicateText = duplicateText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuActionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(AppResources.Layout2.menu_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuActionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = AppResources.Id.delete;
      TextView deleteText = ViewBindings.findChildViewById(rootView, id);
      if (deleteText == null) {
        break missingId;
      }

      id = AppResources.Id.duplicate;
      TextView duplicateText = ViewBindings.findChildViewById(rootView, id);
      if (duplicateText == null) {
        break missingId;
      }

      // Casts the root to LinearLayout, so a layout whose top element is another type fails here
      // even when both children were found.
      return new MenuActionsBinding((LinearLayout) rootView, deleteText, duplicateText);
    }
    // id still holds the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
