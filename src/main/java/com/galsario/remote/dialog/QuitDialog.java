/*
 * Adds an optional Long quit id to the standard dialog texts. QuitBuilder installs
 * QuitDialogParams, which appends the id to the base parcel format, and getQuitId reads it back
 * from the fragment arguments. Buttons, cancellation and result posting are inherited unchanged
 * from CommonDialog.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

public class QuitDialog extends CommonDialog {
    public static final String TAG = "DIALOG_QUIT_TAG";
    public static class QuitBuilder extends Builder {
        public QuitBuilder() {
            this.params = new QuitDialogParams();
        }

        /**
         * The cast holds because the constructor installs QuitDialogParams. Use
         * build(QuitDialog.class) rather than create() to get a QuitDialog.
         */
        public QuitBuilder setQuitId(Long id) {
            ((QuitDialogParams) params).setQuitId(id);
            return this;
        }

    }

    public static class QuitDialogParams extends DialogParams {
        private Long quitId = null;

        public QuitDialogParams() {

        }

        @VisibleForTesting
        public Long getQuitId() {
            return quitId;
        }

        public QuitDialogParams setQuitId(Long quitId) {
            this.quitId = quitId;
            return this;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // writeValue tags the value's type, so a null id is written and read back as null.
            dest.writeValue(quitId);
        }

        protected QuitDialogParams(Parcel in) {
            super(in);
            this.quitId = (Long) in.readValue(Long.class.getClassLoader());
        }

        public static final Parcelable.Creator<QuitDialogParams> CREATOR = new Parcelable.Creator<QuitDialogParams>() {
            @Override
            public QuitDialogParams createFromParcel(Parcel source) {
                return new QuitDialogParams(source);
            }

            @Override
            public QuitDialogParams[] newArray(int size) {
                return new QuitDialogParams[size];
            }
        };
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Reads the arguments, not saved state, and parseParams also replaces this.params with that
     * copy. Throws ClassCastException if the arguments hold a plain DialogParams.
     */
    public Long getQuitId() {
        final Bundle bundle = getArguments();
        if (bundle == null) {
            return null;
        }
        QuitDialogParams parsed = (QuitDialogParams) parseParams(bundle);
        if (parsed != null) {
            return parsed.quitId;
        }
        return null;
    }
}
