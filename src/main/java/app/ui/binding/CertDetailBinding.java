/*
 * Binds the cert_detail layout, whose twelve required children are a spinner, a scroll view and
 * ten text views, to typed fields. The inflate overloads build the tree from the layout resource
 * and, when asked, attach it to a parent before delegating to bind. bind resolves the children in
 * a fixed order and builds the holder only when all are present. The first absent child ends the
 * search and raises a NullPointerException carrying that child's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.AppResources;

/**
 * A view binding class for the layout <code>cert_detail</code>.
 */
public final class CertDetailBinding implements ViewBinding {
  /**
   * Returned by getRoot. It must be a LinearLayout, because bind casts the root it is given to
   * that type.
   */
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final Spinner certSpinner;

  @NonNull
  public final ScrollView detailLayout;

  @NonNull
  public final TextView error;

  @NonNull
  public final TextView expiresOn;

  @NonNull
  public final TextView fingerprintSha1;

  @NonNull
  public final TextView fingerprintSha256;

  @NonNull
  public final TextView ignoreText;

  @NonNull
  public final TextView issuedBy;

  @NonNull
  public final TextView issuedOn;

  @NonNull
  public final TextView issuedTo;

  @NonNull
  public final TextView serialNumber;

  @NonNull
  public final TextView showDetail;

  /**
   * Private: the only caller is bind, which passes each view after checking it is non-null.
   */
  private CertDetailBinding(@NonNull LinearLayout rootView, @NonNull Spinner certSpinner,
      @NonNull ScrollView detailLayout, @NonNull TextView error, @NonNull TextView expiresOn,
      @NonNull TextView fingerprintSha1, @NonNull TextView fingerprintSha256,
      @NonNull TextView ignoreText, @NonNull TextView issuedBy, @NonNull TextView issuedOn,
      @NonNull TextView issuedTo, @NonNull TextView serialNumber, @NonNull TextView showDetail) {
    this.rootLayout = rootView;
    this.certSpinner = certSpinner;
    this.detailLayout = detailLayout;
    this.error = error;
    this.expiresOn = expiresOn;
    this.fingerprintSha1 = fingerprintSha1;
    this.fingerprintSha256 = fingerprintSha256;
    this.ignoreText = ignoreText;
    this.issuedBy = issuedBy;
    this.issuedOn = issuedOn;
    this.issuedTo = issuedTo;
    this.serialNumber = serialNumber;
    this.showDetail = showDetail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static CertDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach. The root then gets no container-specific layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CertDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout params, with attachment off. The
    // explicit addView below is the one place the root joins the parent, so a null parent with
    // attachToParent true throws there.
    View root = inflater.inflate(AppResources.Layout2.cert_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // In both the attached and detached cases, the returned binding wraps the same root view.
    return bind(root);
  }

  @NonNull
  public static CertDetailBinding bind(@NonNull View rootView) {
    // Keeps the ID of the current lookup so the error path after the block can report it.
    int id;
    // Every check breaks out of this labeled block. Only when all twelve lookups succeed is the
    // return reached. For example, if error is absent, the block exits with id equal to
    // AppResources.Id.error, and the exception message ends with that ID's resource name.
    missingId: {
      id = AppResources.Id.cert_spinner;
      Spinner certSpinner = ViewBindings.findChildViewById(rootView, id);
      if (certSpinner == null) {
        break missingId;
      }

      id = AppResources.Id.detail_layout;
      // The detail area is found here as a ScrollView. Its own children are not searched
      // separately, because the later lookups also run against rootView.
      ScrollView detailLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailLayout == null) {
        break missingId;
      }

      id = AppResources.Id.error;
      TextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = AppResources.Id.expires_on;
      TextView expiresOn = ViewBindings.findChildViewById(rootView, id);
      if (expiresOn == null) {
        break missingId;
      }

      id = AppResources.Id.fingerprint_sha1;
      TextView fingerprintSha1 = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintSha1 == null) {
        break missingId;
      }

      id = AppResources.Id.fingerprint_sha256;
      TextView fingerprintSha256 = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintSha256 == null) {
        break missingId;
      }

      id = AppResources.Id.ignore_text;
      TextView ignoreText = ViewBindings.findChildViewById(rootView, id);
      if (ignoreText == null) {
        break missingId;
      }

      id = AppResources.Id.issued_by;
      TextView issuedBy = ViewBindings.findChildViewById(rootView, id);
      if (issuedBy == null) {
        break missingId;
      }

      id = AppResources.Id.issued_on;
      TextView issuedOn = ViewBindings.findChildViewById(rootView, id);
      if (issuedOn == null) {
        break missingId;
      }

      id = AppResources.Id.issued_to;
      TextView issuedTo = ViewBindings.findChildViewById(rootView, id);
      if (issuedTo == null) {
        break missingId;
      }

      id = AppResources.Id.serial_number;
      TextView serialNumber = ViewBindings.findChildViewById(rootView, id);
      if (serialNumber == null) {
        break missingId;
      }

      id = AppResources.Id.show_detail;
      TextView showDetail = ViewBindings.findChildViewById(rootView, id);
      if (showDetail == null) {
        break missingId;
      }

      // Casting here assumes the root of cert_detail is a LinearLayout. Any other root type throws
      // ClassCastException even when all children were found.
      return new CertDetailBinding((LinearLayout) rootView, certSpinner, detailLayout, error,
          expiresOn, fingerprintSha1, fingerprintSha256, ignoreText, issuedBy, issuedOn, issuedTo,
          serialNumber, showDetail);
    }
    // Reached only through a break. getResourceName converts the recorded numeric ID into a
    // readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
