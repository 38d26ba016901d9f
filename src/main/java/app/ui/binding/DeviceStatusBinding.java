/*
 * Binds a status layout with a LinearLayout root and five TextViews. The root is reachable only
 * through getRoot, not through a separate field. inflate delegates to inflateAttached, which
 * inflates detached, optionally adds the view to a parent, and calls bind. bind looks up the five
 * text views in order and throws for the first missing one; otherwise it casts the root and builds
 * the binding.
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

public final class DeviceStatusBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView expiredText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView sosNameText;

  @NonNull
  public final TextView staNameText;

  @NonNull
  public final TextView stbNameText;

  private DeviceStatusBinding(@NonNull LinearLayout rootView, @NonNull TextView expiredText,
      @NonNull TextView nameText, @NonNull TextView sosNameText, @NonNull TextView staNameText,
      @NonNull TextView stbNameText) {
    this.rootView = rootView;
    this.expiredText = expiredText;
    this.nameText = nameText;
    this.sosNameText = sosNameText;
    this.staNameText = staNameText;
    this.stbNameText = stbNameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates to inflateAttached, this class's three-argument form; with a null parent and a
    // false flag, the root comes back detached.
    return inflateAttached(inflater, null, false);
  }

  @NonNull
  public static DeviceStatusBinding inflateAttached(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the result is the inflated LinearLayout itself; if attachToParent
    // is true, parent must be non-null for addView.
    View root = inflater.inflate(AppResources.Layout.device_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceStatusBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    // Unlike the ConstraintLayout bindings, the root cast happens only at construction. A root of
    // the wrong type therefore passes all five lookups before failing with a ClassCastException.
    missingId: {
      id = AppResources.Id.expired;
      TextView expiredText = ViewBindings.findChildViewById(rootView, id);
      if (expiredText == null) {
        break missingId;
      }

      id = AppResources.Id.name;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = AppResources.Id.sos_name;
      TextView sosNameText = ViewBindings.findChildViewById(rootView, id);
      if (sosNameText == null) {
        break missingId;
      }

      id = AppResources.Id.sta_name;
      TextView staNameText = ViewBindings.findChildViewById(rootView, id);
      if (staNameText == null) {
        break missingId;
      }

      id = AppResources.Id.stb_name;
      TextView stbNameText = ViewBindings.findChildViewById(rootView, id);
      if (stbNameText == null) {
        break missingId;
      }

      // Each of the five views was confirmed non-null above, so the NonNull fields hold.
      return new DeviceStatusBinding((LinearLayout) rootView, expiredText, nameText, sosNameText,
          staNameText, stbNameText);
    }
    // For example, if the name and expired views exist but sos_name does not, id holds the
    // sos_name id here and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
