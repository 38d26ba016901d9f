/*
 * Binds layout lt_compact_column, rooted in a LinearLayout, to eleven typed child views. These are
 * an EditText, a Spinner, three ImageViews, a FrameLayout, two TextViews, a RadioGroup and two
 * RadioButtons. inflate creates the tree and calls bind. bind resolves every child by ID in a
 * fixed order and returns the binding only when all eleven are present. Otherwise it throws a
 * NullPointerException naming the first ID it could not find.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsario.remote.pad.v2.R;

public final class RadioFormBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Typed as ImageView, as is topSpinner, so no Spinner methods are available on either. Only
     * countryCodeSpinnerTablet is a Spinner.
     */
    @NonNull
    public final ImageView bottomSpinner;

    @NonNull
    public final EditText quickPhoneEditTxt;

    @NonNull
    public final ImageView topSpinner;

    @NonNull
    public final Spinner countryCodeSpinnerTablet;

    @NonNull
    public final ImageView cancelEditTxtImg;

    @NonNull
    public final FrameLayout countrySpinnerFrame;

    @NonNull
    public final TextView ssoTabletPhoneLabel;

    /**
     * The RadioGroup and the two RadioButton fields are looked up independently by ID. bind does
     * not check how they are nested.
     */
    @NonNull
    public final RadioGroup spinnerTypeRADIOGROUP;

    @NonNull
    public final RadioButton spinnerTypeTopRB;

    @NonNull
    public final RadioButton spinnerTypeBottomRB;

    @NonNull
    public final TextView ssoTabletPhoneHint;

    /**
     * The argument order follows the lookup order in bind. Several parameters share a type (three
     * ImageView, two TextView, two RadioButton), so swapped arguments would compile and bind the
     * wrong views.
     */
    private RadioFormBinding(@NonNull final LinearLayout rootView,
            @NonNull final ImageView bottomSpinner, @NonNull final EditText quickPhoneEditTxt,
            @NonNull final ImageView topSpinner, @NonNull final Spinner countryCodeSpinnerTablet,
            @NonNull final ImageView cancelEditTxtImg,
            @NonNull final FrameLayout countrySpinnerFrame,
            @NonNull final TextView ssoTabletPhoneLabel,
            @NonNull final RadioGroup spinnerTypeRADIOGROUP,
            @NonNull final RadioButton spinnerTypeTopRB,
            @NonNull final RadioButton spinnerTypeBottomRB,
            @NonNull final TextView ssoTabletPhoneHint) {
        this.rootView = rootView;
        this.bottomSpinner = bottomSpinner;
        this.quickPhoneEditTxt = quickPhoneEditTxt;
        this.topSpinner = topSpinner;
        this.countryCodeSpinnerTablet = countryCodeSpinnerTablet;
        this.cancelEditTxtImg = cancelEditTxtImg;
        this.countrySpinnerFrame = countrySpinnerFrame;
        this.ssoTabletPhoneLabel = ssoTabletPhoneLabel;
        this.spinnerTypeRADIOGROUP = spinnerTypeRADIOGROUP;
        this.spinnerTypeTopRB = spinnerTypeTopRB;
        this.spinnerTypeBottomRB = spinnerTypeBottomRB;
        this.ssoTabletPhoneHint = ssoTabletPhoneHint;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RadioFormBinding inflate(@NonNull final LayoutInflater inflater) {
        // Delegates with a null parent and no attachment, so the root gets no parent layout
        // params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RadioFormBinding inflate(@NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent, final boolean attachToParent) {
        // attachToRoot is false so that LayoutInflater returns the LinearLayout root, not the
        // parent. A true attachToParent then needs a non-null parent for addView.
        final View root = inflater.inflate(R.layout.lt_compact_column, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RadioFormBinding bind(@NonNull final View rootView) {
        // id is set before each lookup, so after a null result it names the failing view; if
        // country_code_spinner_tablet is missing, the message names that ID.
        int id;
        id = R.id.bottom_spinner;
        // A view under this ID that is not an ImageView throws ClassCastException at this
        // assignment rather than failing the null check.
        final ImageView bottomSpinner = ViewBindings.findChildViewById(rootView, id);
        if (bottomSpinner != null) {
            id = R.id.quick_phone_edit_txt;
            final EditText quickPhoneEditTxt = ViewBindings.findChildViewById(rootView, id);
            if (quickPhoneEditTxt != null) {
                id = R.id.top_spinner;
                final ImageView topSpinner = ViewBindings.findChildViewById(rootView, id);
                if (topSpinner != null) {
                    id = R.id.country_code_spinner_tablet;
                    final Spinner countryCodeSpinnerTablet = ViewBindings.findChildViewById(rootView, id);
                    if (countryCodeSpinnerTablet != null) {
                        id = R.id.cancel_edit_txt_img;
                        final ImageView cancelEditTxtImg = ViewBindings.findChildViewById(rootView, id);
                        if (cancelEditTxtImg != null) {
                            id = R.id.country_spinner_frame;
                            final FrameLayout countrySpinnerFrame = ViewBindings.findChildViewById(rootView, id);
                            if (countrySpinnerFrame != null) {
                                id = R.id.sso_tablet_phone_label;
                                final TextView ssoTabletPhoneLabel = ViewBindings.findChildViewById(rootView, id);
                                if (ssoTabletPhoneLabel != null) {
                                    id = R.id.spinner_type_radiogroup;
                                    final RadioGroup spinnerTypeRADIOGROUP = ViewBindings.findChildViewById(rootView, id);
                                    if (spinnerTypeRADIOGROUP != null) {
                                        id = R.id.spinner_type_top_rb;
                                        final RadioButton spinnerTypeTopRB = ViewBindings.findChildViewById(rootView, id);
                                        if (spinnerTypeTopRB != null) {
                                            id = R.id.spinner_type_bottom_rb;
                                            final RadioButton spinnerTypeBottomRB = ViewBindings.findChildViewById(rootView, id);
                                            if (spinnerTypeBottomRB != null) {
                                                id = R.id.sso_tablet_phone_hint;
                                                final TextView ssoTabletPhoneHint = ViewBindings.findChildViewById(rootView, id);
                                                if (ssoTabletPhoneHint != null) {
                                                    // Reached only when all eleven lookups succeeded.
                                                    // The cast requires the inflated root to be a
                                                    // LinearLayout.
                                                    return new RadioFormBinding((LinearLayout) rootView, bottomSpinner,
                                                            quickPhoneEditTxt, topSpinner,
                                                            countryCodeSpinnerTablet, cancelEditTxtImg, countrySpinnerFrame,
                                                            ssoTabletPhoneLabel, spinnerTypeRADIOGROUP, spinnerTypeTopRB,
                                                            spinnerTypeBottomRB, ssoTabletPhoneHint);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The nested checks stop at the first null, so only one missing ID is reported even if
        // several are absent.
        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
