/*
 * Holds direct references to the views of the button_list layout so callers can reach them without
 * repeated ID lookups. inflate and inflateAndAttach build the view tree and pass its root to bind.
 * bind finds eight required child views by ID, throws a NullPointerException naming the first one
 * it cannot find, and then casts the root to LinearLayoutCompat. All fields are final, so each
 * instance stays tied to the one tree it was bound to.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import resources.DesignResourceIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ButtonListBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat root;

  @NonNull
  public final AppCompatButton buttonOne;

  @NonNull
  public final AppCompatButton buttonThree;

  @NonNull
  public final AppCompatButton buttonTwo;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout listContainer;

  @NonNull
  public final LinearLayoutCompat tabBar;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Parameters follow bind's lookup order, not the field order, and bind passes them by position.
   * The three buttons share one type, so swapping two arguments would still compile and silently
   * wire the wrong button.
   */
  private ButtonListBinding(@NonNull LinearLayoutCompat root, @NonNull LinearLayoutCompat tabBar,
      @NonNull AppCompatButton buttonOne, @NonNull AppCompatButton buttonTwo,
      @NonNull AppCompatButton buttonThree, @NonNull FrameLayout frame, @NonNull View divider,
      @NonNull LinearLayout listContainer, @NonNull RecyclerView recyclerView) {
    this.root = root;
    this.buttonOne = buttonOne;
    this.buttonThree = buttonThree;
    this.buttonTwo = buttonTwo;
    this.frame = frame;
    this.divider = divider;
    this.listContainer = listContainer;
    this.tabBar = tabBar;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return root;
  }

  @NonNull
  public static ButtonListBinding bind(@NonNull View rootView) {
    LinearLayoutCompat _tabBar = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.tab_bar);
    if (_tabBar == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.tab_bar);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    AppCompatButton _buttonOne = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.button_one);
    if (_buttonOne == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.button_one);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    AppCompatButton _buttonTwo = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.button_two);
    if (_buttonTwo == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.button_two);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    AppCompatButton _buttonThree = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.button_three);
    if (_buttonThree == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.button_three);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    FrameLayout _frame = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.list_frame);
    if (_frame == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.list_frame);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    View _divider = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.divider);
    if (_divider == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.divider);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    LinearLayout _listContainer = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.list_container);
    if (_listContainer == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.list_container);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    RecyclerView _recyclerView = ViewBindings.findChildViewById(rootView, DesignResourceIds.id.list_recycler_view);
    if (_recyclerView == null) {
      String missingId = rootView.getResources().getResourceName(DesignResourceIds.id.list_recycler_view);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root cast comes only after every child is found. A layout whose root is not a
    // LinearLayoutCompat therefore fails with ClassCastException, not the missing-view message.
    return new ButtonListBinding((LinearLayoutCompat) rootView, _tabBar, _buttonOne, _buttonTwo,
        _buttonThree, _frame, _divider, _listContainer, _recyclerView);
  }

  @NonNull
  public static ButtonListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build the root's layout params from. Use
    // inflateAndAttach when those params matter.
    return inflateAndAttach(inflater, null, false);
  }

  @NonNull
  public static ButtonListBinding inflateAndAttach(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params suited to it. Attaching is left to
    // the flag below, so both paths end in the same bind call.
    View root = inflater.inflate(DesignResourceIds.layout.button_list, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, and then parent must be non-null or this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }
}
