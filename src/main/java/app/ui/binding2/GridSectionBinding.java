/*
 * Binds the LinearLayout root of layout grid_section to a title TextView and a GridView found by
 * id. inflate creates the tree and passes its root to bind, which casts the root and then searches
 * the two ids in order.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources4.R;

/**
 * View binding for {@code layout/grid_section}.
 */
public final class GridSectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  /**
   * The same object as root: bind passes its cast root for both.
   */
  @NonNull
  public final LinearLayout section;

  @NonNull
  public final TextView title;

  @NonNull
  public final GridView grid;

  private GridSectionBinding(@NonNull LinearLayout root, @NonNull LinearLayout section,
      @NonNull TextView title, @NonNull GridView grid) {
    this.root = root;
    this.section = section;
    this.title = title;
    this.grid = grid;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static GridSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GridSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching through addView rather than through the inflater keeps the returned view the
    // grid_section root, as bind needs.
    View root = inflater.inflate(R.layout.grid_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GridSectionBinding bind(@NonNull View rootView) {
    // On leaving the block, id holds the first required view that is missing.
    LinearLayout section = (LinearLayout) rootView;
    int id;
    // The root was cast before this block, so a wrong root type fails with ClassCastException even
    // when a child is also missing. The other bindings here cast only after their lookups.
    missingId: {
      id = R.id.section_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.section_grid;
      GridView grid = ViewBindings.findChildViewById(rootView, id);
      if (grid == null) {
        break missingId;
      }

      return new GridSectionBinding(section, section, title, grid);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
