/*
 * Binds the recycler_button layout: a LinearLayout root with an action button, a progress bar and
 * a recycler view, all required. The inflate methods build the tree and hand its root to bind.
 * bind resolves the three children by ID in that order and throws a NullPointerException naming
 * the first one not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import resources.DesignResourceIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RecyclerButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Parameters follow bind's lookup order.
   */
  private RecyclerButtonBinding(@NonNull LinearLayout root, @NonNull Button actionButton,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView) {
    this.root = root;
    this.actionButton = actionButton;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static RecyclerButtonBinding bind(@NonNull View rootView) {
    Button _actionButton = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.recycler_action_button);
    if (_actionButton == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.recycler_action_button);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    ProgressBar _progressBar = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.progress_bar);
    if (_progressBar == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.progress_bar);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    RecyclerView _recyclerView = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.recycler_view);
    if (_recyclerView == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.recycler_view);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast to LinearLayout runs only after all three children are found.
    return new RecyclerButtonBinding((LinearLayout) rootView, _actionButton, _progressBar,
        _recyclerView);
  }

  @NonNull
  public static RecyclerButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflateAndAttach(inflater, null, false);
  }

  @NonNull
  public static RecyclerButtonBinding inflateAndAttach(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent only for layout params; attaching is decided by the flag below.
    View root = inflater.inflate(DesignResourceIds.layout.recycler_button, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }
}
