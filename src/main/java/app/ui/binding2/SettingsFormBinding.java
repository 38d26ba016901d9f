/*
 * Wraps the settings_form layout, a LinearLayout root holding an icon, a spinner, an edit field,
 * two images, a seek bar and a title text view. Both inflate overloads end in bind, which looks up
 * the seven children by id in a fixed order and builds the binding only if every one is present.
 * On the first missing id it stops and throws a NullPointerException naming that id, so the later
 * views are not checked.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.resources4.R;

public final class SettingsFormBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final Spinner spinner;

  @NonNull
  public final EditText editText;

  @NonNull
  public final ImageView firstImage;

  @NonNull
  public final ImageView secondImage;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView titleView;

  private SettingsFormBinding(@NonNull LinearLayout root, @NonNull ImageView icon,
      @NonNull Spinner spinner, @NonNull EditText editText, @NonNull ImageView firstImage,
      @NonNull ImageView secondImage, @NonNull SeekBar seekBar, @NonNull TextView titleView) {
    this.root = root;
    this.icon = icon;
    this.spinner = spinner;
    this.editText = editText;
    this.firstImage = firstImage;
    this.secondImage = secondImage;
    this.seekBar = seekBar;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static SettingsFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent gives the root its layout params while attachToRoot false keeps it detached, so root
    // is always the form's own LinearLayout; attaching, if asked, follows.
    View root = inflater.inflate(R.layout.settings_form, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsFormBinding bind(@NonNull View rootView) {
    // Breaks out to the error below as soon as a required view is missing.
    int id;
    // id is reassigned before each of the seven lookups, so after a break it holds the first id
    // not found; e.g. icon, spinner and edit text found but form_image_first missing reports
    // form_image_first and skips the remaining three.
    missingId: {
      id = R.id.form_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.form_spinner;
      Spinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.form_edit_text;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.form_image_first;
      ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = R.id.form_image_second;
      ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = R.id.form_seek_bar;
      // Found by id under the root, like every other child here; the root itself is only cast,
      // never matched by id.
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.form_title_text;
      // Checked last, so it is reported missing only when all six earlier views exist.
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The root must be a LinearLayout; otherwise this cast throws ClassCastException after all
      // seven lookups have succeeded.
      return new SettingsFormBinding((LinearLayout) rootView, icon, spinner, editText, firstImage,
          secondImage, seekBar, titleView);
    }
    // getResourceName gives the full "package:type/name" string used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
