/*
 * Binds the search_panel layout, a LinearLayout with an ImageButton, an EditText and a
 * RecyclerView, into one holder of typed references. Both inflate methods create the view and pass
 * it to bind, which resolves the three children by id in order and throws NullPointerException
 * naming the first one it cannot find.
 */
package app.ui.binding3;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import ui.R;

/**
 * The view binding class for the search_panel layout.
 */
public final class SearchPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final ImageButton button;

  @NonNull
  public final EditText editText;

  @NonNull
  public final RecyclerView recyclerView;

  private SearchPanelBinding(@NonNull LinearLayout rootLayout, @NonNull ImageButton button,
      @NonNull EditText editText, @NonNull RecyclerView recyclerView) {
    this.rootLayout = rootLayout;
    this.button = button;
    this.editText = editText;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static SearchPanelBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was looked up last.
    int id;
    // Lookups run button, editText, recyclerView; a missing view stops the search there, so later
    // ids are never checked and the error names only that one.
    missingId: {
      id = R.id.button;
      ImageButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.editText;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast requires rootView to be a LinearLayout.
      return new SearchPanelBinding((LinearLayout) rootView, button, editText, recyclerView);
    }
    // getResourceName turns the int id into its package:type/entry name for the message; it throws
    // Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static SearchPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflateWithParent(inflater, null, false);
  }

  @NonNull
  public static SearchPanelBinding inflateWithParent(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; when attachToParent is true it must be
    // non-null, since addView is called on it directly.
    View view = inflater.inflate(R.layout.search_panel, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }
}
