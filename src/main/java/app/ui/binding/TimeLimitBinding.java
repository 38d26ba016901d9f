/*
 * Binds the time_limit layout: a NestedScrollView root holding two TextViews and an EditText,
 * exposed as public final fields. inflate creates the tree and passes its root to bind, which
 * resolves the three children in order and throws naming the first one absent.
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

import com.galsario.remote.AppResources;

public final class TimeLimitBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView timeLimitHints;

  /**
   * The EditText itself is handed out and the binding stores no copy of its text, so reads through
   * this field see its current contents.
   */
  @NonNull
  public final EditText timePriceChangeEdit;

  @NonNull
  public final TextView unit;

  private TimeLimitBinding(@NonNull NestedScrollView rootView, @NonNull TextView timeLimitHints,
      @NonNull EditText timePriceChangeEdit, @NonNull TextView unit) {
    this.rootView = rootView;
    this.timeLimitHints = timeLimitHints;
    this.timePriceChangeEdit = timePriceChangeEdit;
    this.unit = unit;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TimeLimitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimeLimitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false, so the layout root is returned; attaching is left to the
    // addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(AppResources.Layout2.time_limit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimeLimitBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    missingId: {
      id = AppResources.Id.time_limit_hints;
      TextView timeLimitHints = ViewBindings.findChildViewById(rootView, id);
      if (timeLimitHints == null) {
        break missingId;
      }

      id = AppResources.Id.time_price_change_edit;
      EditText timePriceChangeEdit = ViewBindings.findChildViewById(rootView, id);
      if (timePriceChangeEdit == null) {
        break missingId;
      }

      // Checked last, so when unit and an earlier view are both absent the earlier id is the one
      // reported.
      id = AppResources.Id.unit;
      TextView unit = ViewBindings.findChildViewById(rootView, id);
      if (unit == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a NestedScrollView.
      return new TimeLimitBinding((NestedScrollView) rootView, timeLimitHints, timePriceChangeEdit,
          unit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
