/*
 * Binds the pager layout: a LinearLayout root containing a ViewPager, a page indicator, a
 * checkbox, a button, a text view and an inner LinearLayout. bind finds all six children by ID, in
 * an order unrelated to the field order, and passes them to the private constructor, which stores
 * several under field names that differ from the parameter names. Both inflate overloads end in
 * bind, so an instance either has all six fields set or is not built.
 */
package app.ui.binding2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.galsario.remote.pad.v2.R;

import com.galsario.remote.viewpager.BaseViewPagerIndicator;

public final class PagerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CheckBox agreeCheckBox;

    @NonNull
    public final BaseViewPagerIndicator indicator;

    @NonNull
    public final Button confirmButton;

    @NonNull
    public final TextView UploadActSupportFileText;

    @NonNull
    public final LinearLayout UploadActSupportLayer1;

    @NonNull
    public final ViewPager pager;

    /**
     * Parameter-to-field mapping: UploadActSupportFileBtn becomes agreeCheckBox,
     * UploadActSupportFileCustomIndicator becomes indicator, UploadActSupportFileTextButton
     * becomes confirmButton and UploadActSupportfileViewPager becomes pager; the other two keep
     * their names.
     */
    private PagerBinding(@NonNull LinearLayout rootView,
            @NonNull CheckBox UploadActSupportFileBtn,
            @NonNull BaseViewPagerIndicator UploadActSupportFileCustomIndicator,
            @NonNull Button UploadActSupportFileTextButton,
            @NonNull TextView UploadActSupportFileText,
            @NonNull LinearLayout UploadActSupportLayer1,
            @NonNull ViewPager UploadActSupportfileViewPager) {
        this.rootView = rootView;
        this.agreeCheckBox = UploadActSupportFileBtn;
        this.indicator = UploadActSupportFileCustomIndicator;
        this.confirmButton = UploadActSupportFileTextButton;
        this.UploadActSupportFileText = UploadActSupportFileText;
        this.UploadActSupportLayer1 = UploadActSupportLayer1;
        this.pager = UploadActSupportfileViewPager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PagerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching; addView runs only for attachToParent true, which therefore needs
     * a non-null parent.
     */
    @NonNull
    public static PagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.pager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PagerBinding bind(@NonNull View rootView) {
        // Any missing child view breaks out to the exception below.
        int id;
        // id is updated before every lookup, so a break reports the first missing child in the
        // order layer, text_button, check_box, indicator, hint_text, view_pager; with check_box
        // and view_pager both absent, the message names check_box.
        missingId: {
            id = R.id.layer;
            LinearLayout UploadActSupportLayer1 = ViewBindings.findChildViewById(rootView, id);
            if (UploadActSupportLayer1 == null) {
                break missingId;
            }

            id = R.id.text_button;
            Button UploadActSupportFileTextButton = ViewBindings.findChildViewById(rootView, id);
            if (UploadActSupportFileTextButton == null) {
                break missingId;
            }

            id = R.id.check_box;
            CheckBox UploadActSupportFileBtn = ViewBindings.findChildViewById(rootView, id);
            if (UploadActSupportFileBtn == null) {
                break missingId;
            }

            id = R.id.indicator;
            BaseViewPagerIndicator UploadActSupportFileCustomIndicator = ViewBindings.findChildViewById(rootView, id);
            if (UploadActSupportFileCustomIndicator == null) {
                break missingId;
            }

            // hint_text is stored as the UploadActSupportFileText field.
            id = R.id.hint_text;
            TextView UploadActSupportFileText = ViewBindings.findChildViewById(rootView, id);
            if (UploadActSupportFileText == null) {
                break missingId;
            }

            id = R.id.view_pager;
            ViewPager UploadActSupportfileViewPager = ViewBindings.findChildViewById(rootView, id);
            if (UploadActSupportfileViewPager == null) {
                break missingId;
            }

            // Arguments follow the constructor's order, not the lookup order above; the cast
            // requires a LinearLayout root.
            return new PagerBinding((LinearLayout) rootView, UploadActSupportFileBtn,
                    UploadActSupportFileCustomIndicator, UploadActSupportFileTextButton,
                    UploadActSupportFileText, UploadActSupportLayer1, UploadActSupportfileViewPager
                    );
        }
        // getResourceName gives the package:type/entry form of whichever ID the break left in id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

}
