/*
 * Gives typed access to the time_limit layout: a NestedScrollView holding an edit field for the
 * limit, a hint text and a unit label. inflate builds the layout and hands its root to bind. bind
 * finds each child by ID and throws, naming the first one it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources.Id;
import com.galsario.remote.AppResources.Layout2;

public final class TimeLimitBinding3 implements ViewBinding {
  @NonNull
  private final NestedScrollView root;

  /**
   * Bound from Id.time_limit_edit; the binding does not parse or check any text typed into it.
   */
  @NonNull
  public final EditText timeLimitEdit;

  /**
   * Bound from Id.time_limit_hints.
   */
  @NonNull
  public final TextView timeLimitHintText;

  @NonNull
  public final TextView unitText;

  private TimeLimitBinding3(@NonNull NestedScrollView rootView, @NonNull EditText timeLimitEdit,
      @NonNull TextView timeLimitHintText, @NonNull TextView unitText) {
    this.root = rootView;
    this.timeLimitEdit = timeLimitEdit;
    this.timeLimitHintText = timeLimitHintText;
    this.unitText = unitText;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return root;
  }

  @NonNull
  public static TimeLimitBinding3 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimeLimitBinding3 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately so that bind gets the layout root; a true attachToParent needs
    // a non-null parent.
    View root = inflater.inflate(Layout2.time_limit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimeLimitBinding3 bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its ID.
    int id;
    // id is set before each of the three lookups, so a break leaves it on the first missing one:
    // time_limit_edit, then time_limit_hints, then unit.
    missingId: {
      id = Id.time_limit_edit;
      EditText timeLimitEdit = ViewBindings.findChildViewById(rootView, id);
      if (timeLimitEdit == null) {
        break missingId;
      }

      id = Id.time_limit_hints;
      TextView timeLimitHintText = ViewBindings.findChildViewById(rootView, id);
      if (timeLimitHintText == null) {
        break missingId;
      }

      id = Id.unit;
      TextView unitText = ViewBindings.findChildViewById(rootView, id);
      if (unitText == null) {
        break missingId;
      }

      // Unlike most of these bindings, this root is cast to NestedScrollView, so the layout must
      // keep a scroll view as its root.
      return new TimeLimitBinding3((NestedScrollView) rootView, timeLimitEdit, timeLimitHintText,
          unitText);
    }
    // The exception message carries the resource name, not the numeric ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
