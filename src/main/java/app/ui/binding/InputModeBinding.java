/*
 * Inflates the input_mode layout and exposes a RadioGroup and three RadioButtons under a
 * ConstraintLayout root. inflate creates the tree without attaching, adds it to parent when asked,
 * and hands it to bind. bind looks the four views up by id, one at a time; the first one missing
 * stops the search and is reported by name in a NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.R;

public final class InputModeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RadioGroup admin;

  @NonNull
  public final RadioButton directly;

  @NonNull
  public final RadioButton localInput;

  @NonNull
  public final RadioButton remoteInput;

  private InputModeBinding(@NonNull ConstraintLayout rootView, @NonNull RadioGroup admin,
      @NonNull RadioButton directly, @NonNull RadioButton localInput,
      @NonNull RadioButton remoteInput) {
    this.rootView = rootView;
    this.admin = admin;
    this.directly = directly;
    this.localInput = localInput;
    this.remoteInput = remoteInput;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InputModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that the returned view is this layout's root; parent, if given, only
    // serves as the context for layout params.
    View root = inflater.inflate(R.layout.input_mode, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputModeBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id left in 'id'.
    int id;
    // The lookups run in a fixed order: admin, directly, local_input, remote_input. If both
    // directly and remote_input are absent, the break happens at directly, so only directly is
    // named in the message.
    missingId: {
      id = R.id.admin;
      RadioGroup admin = ViewBindings.findChildViewById(rootView, id);
      if (admin == null) {
        break missingId;
      }

      id = R.id.directly;
      RadioButton directly = ViewBindings.findChildViewById(rootView, id);
      if (directly == null) {
        break missingId;
      }

      id = R.id.local_input;
      RadioButton localInput = ViewBindings.findChildViewById(rootView, id);
      if (localInput == null) {
        break missingId;
      }

      id = R.id.remote_input;
      RadioButton remoteInput = ViewBindings.findChildViewById(rootView, id);
      if (remoteInput == null) {
        break missingId;
      }

      // The cast needs a ConstraintLayout root, or it throws ClassCastException.
      return new InputModeBinding((ConstraintLayout) rootView, admin, directly, localInput,
          remoteInput);
    }
    // getResourceName resolves the last id tried into a readable name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
