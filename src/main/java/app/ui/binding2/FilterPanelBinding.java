/*
 * Binds the LinearLayout root of layout filter_panel to seven descendant views found by id.
 * inflate builds the tree and passes its root to bind. Bind searches the ids in a fixed order and
 * throws on the first one absent, so a returned binding has every field set.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

/**
 * View binding for {@code layout/filter_panel}.
 */
public final class FilterPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final Spinner spinner;

  @NonNull
  public final GridView grid;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  private FilterPanelBinding(@NonNull LinearLayout root, @NonNull FrameLayout container,
      @NonNull EditText searchInput, @NonNull ImageView icon, @NonNull Spinner spinner,
      @NonNull GridView grid, @NonNull TextView title, @NonNull TextView subtitle) {
    this.root = root;
    this.container = container;
    this.searchInput = searchInput;
    this.icon = icon;
    this.spinner = spinner;
    this.grid = grid;
    this.title = title;
    this.subtitle = subtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static FilterPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Attaching is done separately so bind always gets
    // the filter_panel root, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.filter_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterPanelBinding bind(@NonNull View rootView) {
    // On leaving the block, id holds the first required view that is missing.
    int id;
    // Example: if filter_spinner is missing, container, search input and icon are found first and
    // id stays R.id.filter_spinner. The message then names filter_spinner, and filter_grid and
    // later ids are never searched.
    missingId: {
      id = R.id.filter_container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.filter_search_input;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.filter_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.filter_spinner;
      Spinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.filter_grid;
      GridView grid = ViewBindings.findChildViewById(rootView, id);
      if (grid == null) {
        break missingId;
      }

      id = R.id.filter_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.filter_subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // The root is cast only after all seven lookups succeed, so a non-LinearLayout root with a
      // missing child reports the missing id rather than a ClassCastException.
      return new FilterPanelBinding((LinearLayout) rootView, container, searchInput, icon, spinner,
          grid, title, subtitle);
    }
    // The id's full resource name goes into the message so the failing view is identified by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
