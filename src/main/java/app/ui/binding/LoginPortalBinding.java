/*
 * Inflates the login_portal layout, a ScrollView that holds a code input layout, an inner
 * ConstraintLayout, a button, a logo image, two TextViews and a CheckBox. Both inflate overloads
 * create the tree detached, optionally add it to parent, and pass the root to bind. bind resolves
 * the seven children by id in declaration order and builds the holder only when all are present.
 * Otherwise it throws NullPointerException carrying the full resource name of the first id it
 * could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.galsario.remote.R;

public final class LoginPortalBinding implements ViewBinding {
  /**
   * Returned by getRoot; this is the view a caller adds to a window or container.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextInputLayout codeLayout;

  @NonNull
  public final ConstraintLayout innerConstraint;

  @NonNull
  public final Button loginBtn;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final TextView message2sv;

  @NonNull
  public final TextView portalLogin2svTitle;

  @NonNull
  public final CheckBox trustDeviceCb;

  private LoginPortalBinding(@NonNull ScrollView rootView, @NonNull TextInputLayout codeLayout,
      @NonNull ConstraintLayout innerConstraint, @NonNull Button loginBtn,
      @NonNull ImageView logoImage, @NonNull TextView message2sv,
      @NonNull TextView portalLogin2svTitle, @NonNull CheckBox trustDeviceCb) {
    this.rootView = rootView;
    this.codeLayout = codeLayout;
    this.innerConstraint = innerConstraint;
    this.loginBtn = loginBtn;
    this.logoImage = logoImage;
    this.message2sv = message2sv;
    this.portalLogin2svTitle = portalLogin2svTitle;
    this.trustDeviceCb = trustDeviceCb;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginPortalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginPortalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, the inflater returns the layout's own root and not parent. That root is
    // the one whose children bind searches.
    View root = inflater.inflate(R.layout.login_portal, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true, or addView throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginPortalBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id left in 'id'.
    int id;
    // Each found view is kept only in a local until the end. If a later lookup fails, the earlier
    // ones are dropped and no holder is built.
    missingId: {
      // Lookup order matters for the error: if both login_btn and trust_device_cb are missing, the
      // break at login_btn comes first, so only login_btn is named.
      id = R.id.code_layout;
      TextInputLayout codeLayout = ViewBindings.findChildViewById(rootView, id);
      if (codeLayout == null) {
        break missingId;
      }

      id = R.id.inner_constraint;
      ConstraintLayout innerConstraint = ViewBindings.findChildViewById(rootView, id);
      if (innerConstraint == null) {
        break missingId;
      }

      id = R.id.login_btn;
      Button loginBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginBtn == null) {
        break missingId;
      }

      id = R.id.logo_image;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.message_2sv;
      TextView message2sv = ViewBindings.findChildViewById(rootView, id);
      if (message2sv == null) {
        break missingId;
      }

      id = R.id.portal_login_2sv_title;
      TextView portalLogin2svTitle = ViewBindings.findChildViewById(rootView, id);
      if (portalLogin2svTitle == null) {
        break missingId;
      }

      id = R.id.trust_device_cb;
      CheckBox trustDeviceCb = ViewBindings.findChildViewById(rootView, id);
      if (trustDeviceCb == null) {
        break missingId;
      }

      // The root must be a ScrollView, or this cast throws ClassCastException.
      return new LoginPortalBinding((ScrollView) rootView, codeLayout, innerConstraint, loginBtn,
          logoImage, message2sv, portalLogin2svTitle, trustDeviceCb);
    }
    // id still holds the value set just before the failed lookup, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
