/*
 * Binds the signup layout: a ConstraintLayout root with an inner ConstraintLayout, three
 * TextInputEditTexts, three TextInputLayouts, four TextViews, an ImageView, a Button and a
 * CheckBox. The inflate overloads inflate the tree and hand the root to bind, which looks up all
 * fourteen children in a fixed order and throws naming the first absent one. A returned binding
 * therefore has no null field, and the class itself only holds these references and reacts to
 * nothing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galsario.remote.AppResources;

public final class SignupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText emailEdit;

  @NonNull
  public final TextInputLayout emailLayout;

  /**
   * Bound from the id inner_constraint, not from an id named after the field, so a change to that
   * id has to be made in bind.
   */
  @NonNull
  public final ConstraintLayout innerLayout;

  @NonNull
  public final TextView loginLink;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final TextInputEditText pwdConfirmEdit;

  @NonNull
  public final TextInputLayout pwdConfirmLayout;

  @NonNull
  public final TextInputEditText pwdEdit;

  @NonNull
  public final TextInputLayout pwdLayout;

  @NonNull
  public final TextView signRule1;

  @NonNull
  public final TextView signRule2;

  @NonNull
  public final TextView signRuleTitle;

  @NonNull
  public final Button signupBtn;

  @NonNull
  public final CheckBox signupTermsCb;

  /**
   * Private so instances come only from bind, which has already checked every argument for null.
   */
  private SignupBinding(@NonNull ConstraintLayout rootView, @NonNull TextInputEditText emailEdit,
      @NonNull TextInputLayout emailLayout, @NonNull ConstraintLayout innerLayout,
      @NonNull TextView loginLink, @NonNull ImageView logoImage,
      @NonNull TextInputEditText pwdConfirmEdit, @NonNull TextInputLayout pwdConfirmLayout,
      @NonNull TextInputEditText pwdEdit, @NonNull TextInputLayout pwdLayout,
      @NonNull TextView signRule1, @NonNull TextView signRule2, @NonNull TextView signRuleTitle,
      @NonNull Button signupBtn, @NonNull CheckBox signupTermsCb) {
    this.rootView = rootView;
    this.emailEdit = emailEdit;
    this.emailLayout = emailLayout;
    this.innerLayout = innerLayout;
    this.loginLink = loginLink;
    this.logoImage = logoImage;
    this.pwdConfirmEdit = pwdConfirmEdit;
    this.pwdConfirmLayout = pwdConfirmLayout;
    this.pwdEdit = pwdEdit;
    this.pwdLayout = pwdLayout;
    this.signRule1 = signRule1;
    this.signRule2 = signRule2;
    this.signRuleTitle = signRuleTitle;
    this.signupBtn = signupBtn;
    this.signupTermsCb = signupTermsCb;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The third argument stays false, so the returned view is the layout root; attaching happens
    // only through the addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(AppResources.Layout2.signup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignupBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    missingId: {
      // Each edit is checked before its layout, so if both are absent the message names the edit's
      // id, for example email_edit rather than email_layout.
      id = AppResources.Id.email_edit;
      TextInputEditText emailEdit = ViewBindings.findChildViewById(rootView, id);
      if (emailEdit == null) {
        break missingId;
      }

      id = AppResources.Id.email_layout;
      TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = AppResources.Id.inner_constraint;
      ConstraintLayout innerLayout = ViewBindings.findChildViewById(rootView, id);
      if (innerLayout == null) {
        break missingId;
      }

      id = AppResources.Id.login_link;
      TextView loginLink = ViewBindings.findChildViewById(rootView, id);
      if (loginLink == null) {
        break missingId;
      }

      id = AppResources.Id.logo_image;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      // Checks follow alphabetical id order, so pwd_confirm_edit is tried before pwd_edit and
      // reported first when both are absent.
      id = AppResources.Id.pwd_confirm_edit;
      TextInputEditText pwdConfirmEdit = ViewBindings.findChildViewById(rootView, id);
      if (pwdConfirmEdit == null) {
        break missingId;
      }

      id = AppResources.Id.pwd_confirm_layout;
      TextInputLayout pwdConfirmLayout = ViewBindings.findChildViewById(rootView, id);
      if (pwdConfirmLayout == null) {
        break missingId;
      }

      id = AppResources.Id.pwd_edit;
      TextInputEditText pwdEdit = ViewBindings.findChildViewById(rootView, id);
      if (pwdEdit == null) {
        break missingId;
      }

      id = AppResources.Id.pwd_layout;
      TextInputLayout pwdLayout = ViewBindings.findChildViewById(rootView, id);
      if (pwdLayout == null) {
        break missingId;
      }

      // These are plain TextViews; a view with one of these ids but another class fails the
      // generic lookup with ClassCastException instead of reaching the error path.
      id = AppResources.Id.sign_rule1;
      TextView signRule1 = ViewBindings.findChildViewById(rootView, id);
      if (signRule1 == null) {
        break missingId;
      }

      id = AppResources.Id.sign_rule2;
      TextView signRule2 = ViewBindings.findChildViewById(rootView, id);
      if (signRule2 == null) {
        break missingId;
      }

      id = AppResources.Id.sign_rule_title;
      TextView signRuleTitle = ViewBindings.findChildViewById(rootView, id);
      if (signRuleTitle == null) {
        break missingId;
      }

      id = AppResources.Id.signup_btn;
      Button signupBtn = ViewBindings.findChildViewById(rootView, id);
      if (signupBtn == null) {
        break missingId;
      }

      // Last lookup; once the checkbox is found every constructor argument is non-null.
      id = AppResources.Id.signup_terms_cb;
      CheckBox signupTermsCb = ViewBindings.findChildViewById(rootView, id);
      if (signupTermsCb == null) {
        break missingId;
      }

      // The root is cast, not searched for, so the top element has to be a ConstraintLayout.
      return new SignupBinding((ConstraintLayout) rootView, emailEdit, emailLayout, innerLayout,
          loginLink, logoImage, pwdConfirmEdit, pwdConfirmLayout, pwdEdit, pwdLayout, signRule1,
          signRule2, signRuleTitle, signupBtn, signupTermsCb);
    }
    // getResourceName gives the package:type/name form of the failing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
