/*
 * Clicks report through the parent FragmentManager under the params tag. The positive and negative
 * buttons post a FailedResult holding the request key and a positive flag. The fallback OK button
 * and cancellation post an empty Bundle instead. FailedDialogParams extends the base parcel format
 * with resultCode and requestKey.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.pad.v2.R;

/**
 * Variant whose buttons post a FailedResult carrying the request key instead of a DialogResult.
 * Needs arguments from FailedBuilder, because onCreateDialog and onCancel dereference this.params.
 */
public class FailedDialog extends CommonDialog {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");
    public static final String TAG = "DIALOG_FAILED_TAG";

    /**
     * Its own CREATOR lets a saved or restored Bundle come back as this subtype, so the casts in
     * this file hold across recreation.
     */
    public static class FailedDialogParams extends DialogParams {
        @Deprecated
        private int resultCode;
        @Nullable
        private String requestKey;


        /**
         * Reads in the order writeToParcel writes: base fields first, then resultCode, then
         * requestKey.
         */
        protected FailedDialogParams(Parcel in) {
            super(in);
            resultCode = in.readInt();
            requestKey = in.readString();
        }

        public FailedDialogParams setResultCode(int resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public FailedDialogParams setRequestKey(String requestKey) {
            this.requestKey = requestKey;
            return this;
        }

        public FailedDialogParams() {

        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(resultCode);
            dest.writeString(requestKey);
        }

        public static final Parcelable.Creator<FailedDialogParams> CREATOR = new Parcelable.Creator<FailedDialogParams>() {
            @Override
            public FailedDialogParams createFromParcel(Parcel source) {
                return new FailedDialogParams(source);
            }

            @Override
            public FailedDialogParams[] newArray(int size) {
                return new FailedDialogParams[size];
            }
        };
    }

    /**
     * positive is true for the positive button and false for the negative one. Both buttons in
     * this file pass false for dismiss.
     */
    public static class FailedResult implements Serializable {
        public final String requestKey;
        public final boolean dismiss;
        public final boolean positive;

        public FailedResult(String requestKey, boolean dismiss, boolean positive) {
            this.requestKey = requestKey;
            this.dismiss = dismiss;
            this.positive = positive;
        }


        @Nullable
        public static FailedResult fromBundle(@NonNull Bundle bundle) {
            return (FailedResult) bundle.getSerializable(FailedResult.class.getCanonicalName());
        }

        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putSerializable(FailedResult.class.getCanonicalName(), this);
            return bundle;
        }
    }

    /**
     * create() still returns a plain CommonDialog; build(FailedDialog.class) is needed to get the
     * FailedResult handlers.
     */
    public static class FailedBuilder extends Builder {
        public FailedBuilder() {
            this.params = new FailedDialogParams();
        }

        /**
         * The cast holds because the constructor installs FailedDialogParams.
         */
        public FailedBuilder setResultCode(final int resultCode) {
            ((FailedDialogParams) params).setResultCode(resultCode);
            return this;
        }

        public FailedBuilder setRequestKey(final String requestKey) {
            ((FailedDialogParams) params).setRequestKey(requestKey);
            return this;
        }

    }

    /**
     * Returns null until onCreateDialog has set params. It throws ClassCastException if params is
     * a plain DialogParams, as produced by a plain Builder.
     */
    public String getRequestKey() {
        FailedDialogParams failedParams = (FailedDialogParams) this.params;
        if (failedParams == null) {
            return null;
        }
        return failedParams.requestKey;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Base handlers are set first. dialog.setButton is then called for the same button ids with
        // handlers that post FailedResult.
        AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
        // Since these handlers replace the base ones, listeners given to the builder's
        // setPositiveButton or setNegativeButton are not called on a FailedDialog; the neutral
        // listener is kept.
        if (!TextUtils.isEmpty(this.params.positiveText)) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, params.positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The request key is read at click time from the current params, so after
                    // recreation it comes from the restored copy.
                    FailedResult result = new FailedResult(getRequestKey(), false, true);
                    getParentFragmentManager().setFragmentResult(params.getTag(), result.toBundle());
                }
            });
        }
        if (!TextUtils.isEmpty(this.params.negativeText)) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, params.negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FailedResult result = new FailedResult(getRequestKey(), false, false);
                    getParentFragmentManager().setFragmentResult(params.getTag(), result.toBundle());

                }
            });
        }
        // Example: a FailedDialog with only a title and message gets this OK button. Its click
        // posts an empty Bundle, for which FailedResult.fromBundle returns null.
        if (TextUtils.isEmpty(this.params.positiveText) && TextUtils.isEmpty(this.params.negativeText)) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Bundle bundle = new Bundle();
                    logger.trace("Default Ok button click :{}", params.getTag());
                    getParentFragmentManager().setFragmentResult(params.getTag(), bundle);
                }
            });
        }
        return dialog;

    }

    /**
     * Changes only the live dialog, not params. Unlike setMessage, the new text is not saved, so a
     * recreated dialog shows the earlier one.
     */
    public void updateMessage(String msg) {
        final AlertDialog i = (AlertDialog) getDialog();
        if (i != null) {
            i.setMessage(msg);
        }
    }

    /**
     * Like updateMessage, this leaves params untouched, so the new title is lost on recreation.
     */
    public void updateTitle(String msg) {
        final Dialog i = getDialog();
        if (i != null) {
            i.setTitle(msg);
        }
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs the cancel listener, if one is set, before any result is posted.
        super.onCancel(dialog);
        // No empty result when only a positive button is shown
        if (TextUtils.isEmpty(this.params.negativeText) && (!TextUtils.isEmpty(this.params.positiveText) || !TextUtils.isEmpty(this.params.negativeText))) {
            return;
        }
        Bundle result = new Bundle();
        getParentFragmentManager().setFragmentResult(this.params.getTag(), result);
    }
}
