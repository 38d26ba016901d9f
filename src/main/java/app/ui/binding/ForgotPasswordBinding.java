package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galsario.remote.AppResources;

/**
 * Binds the portal_forgot layout, whose root is a ScrollView, to eight required child views.
 */
public final class ForgotPasswordBinding implements ViewBinding {
  @NonNull
  private final ScrollView root;

  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final Button forgotBtn;

  @NonNull
  public final ConstraintLayout innerConstraint;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final TextView portalForgotContent;

  @NonNull
  public final TextView portalForgotTitle;

  @NonNull
  public final ProgressBar progress;

  private ForgotPasswordBinding(@NonNull ScrollView rootView, @NonNull TextInputEditText emailInput,
      @NonNull TextInputLayout emailLayout, @NonNull Button forgotBtn,
      @NonNull ConstraintLayout innerConstraint, @NonNull ImageView logoImage,
      @NonNull TextView portalForgotContent, @NonNull TextView portalForgotTitle,
      @NonNull ProgressBar progress) {
    this.root = rootView;
    this.emailInput = emailInput;
    this.emailLayout = emailLayout;
    this.forgotBtn = forgotBtn;
    this.innerConstraint = innerConstraint;
    this.logoImage = logoImage;
    this.portalForgotContent = portalForgotContent;
    this.portalForgotTitle = portalForgotTitle;
    this.progress = progress;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return root;
  }

  @NonNull
  public static ForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForgotPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The view is inflated detached and only added to parent when asked; parent must then be
    // non-null.
    View root = inflater.inflate(AppResources.Layout2.portal_forgot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForgotPasswordBinding bind(@NonNull View rootView) {
    // Breaking out of the block leaves id at the first view that was not found.
    int id;
    missingId: {
      // The layout ID is email while the field is emailInput; renaming either side must keep this
      // lookup in step.
      id = AppResources.Id.email;
      TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = AppResources.Id.email_layout;
      TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = AppResources.Id.forgot_btn;
      Button forgotBtn = ViewBindings.findChildViewById(rootView, id);
      if (forgotBtn == null) {
        break missingId;
      }

      id = AppResources.Id.inner_constraint;
      ConstraintLayout innerConstraint = ViewBindings.findChildViewById(rootView, id);
      if (innerConstraint == null) {
        break missingId;
      }

      id = AppResources.Id.logo_image;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = AppResources.Id.portal_forgot_content;
      TextView portalForgotContent = ViewBindings.findChildViewById(rootView, id);
      if (portalForgotContent == null) {
        break missingId;
      }

      id = AppResources.Id.portal_forgot_title;
      TextView portalForgotTitle = ViewBindings.findChildViewById(rootView, id);
      if (portalForgotTitle == null) {
        break missingId;
      }

      // The progress ID is also used by TransferProgressBinding; lookups search only rootView's
      // subtree, so the two layouts do not clash.
      id = AppResources.Id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The root must be a ScrollView; otherwise ClassCastException is thrown after all children
      // were found.
      return new ForgotPasswordBinding((ScrollView) rootView, emailInput, emailLayout, forgotBtn,
          innerConstraint, logoImage, portalForgotContent, portalForgotTitle, progress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
