/*
 * Builds AlertDialog fragments from a Parcelable bundle of texts and flags, plus click listeners
 * kept in memory. Builder fills a DialogParams, and build() creates the requested subclass, stores
 * the params as fragment arguments and copies the listeners onto the new instance. onCreateDialog
 * reads the params back, preferring the copy saved by onSaveInstanceState. It wires each non-empty
 * button text either to its listener or to a default handler that posts a DialogResult through the
 * parent FragmentManager under the params tag. onStart can make links in the message clickable,
 * and setMessage and setTitle keep the params and the shown dialog in step.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.pad.v2.R;

public class CommonDialog extends DialogFragment {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    /**
     * Only params goes into the fragment arguments; the listeners live on the built instance
     * alone. A dialog the framework recreates from its arguments therefore has null listeners and
     * falls back to the default result-posting handlers.
     */
    public static class Builder {
        private DialogInterface.OnClickListener cancelListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener neutralListener;
        private DialogInterface.OnClickListener positiveListener;


        protected DialogParams params = new DialogParams();

        /**
         * params.cancelable starts as false, so a dialog built without setCancelable(true) ignores
         * back presses and outside touches.
         */
        public Builder setCancelable(boolean cancelable) {
            params.setCancelable(cancelable);
            return this;
        }

        /**
         * Always yields a plain CommonDialog, even from a subclass builder; call build with the
         * subclass to get that subclass's behaviour.
         */
        public CommonDialog create() {
            return build(CommonDialog.class);
        }

        /**
         * Creates clazz through its no-argument constructor, so every subclass needs one that
         * reflection can reach. Any failure there, including a constructor that throws, becomes
         * IllegalArgumentException. A clazz that does not extend CommonDialog gets null rather
         * than an exception.
         */
        public <T extends CommonDialog> T build(@NonNull Class<T> clazz) {
            if (!CommonDialog.class.isAssignableFrom(clazz)) {
                logger.warn("not assignableFrom CommonDialog");
                return null;
            }
            try {
                final T d = clazz.getDeclaredConstructor().newInstance();
                d.setArguments(params.toBundle());
                d.positiveListener = positiveListener;
                d.negativeListener = negativeListener;
                d.neutralListener = neutralListener;
                d.cancelListener = cancelListener;
                d.setCancelable(params.cancelable);
                return d;
            } catch (Exception e) {
                throw new IllegalArgumentException("Unknown CommonDialog class");
            }
        }

        public Builder setTag(String tag) {
            params.setTag(tag);
            return this;
        }

        public Builder setTitle(String title) {
            params.setTitle(title);
            return this;
        }

        public Builder setMessage(final CharSequence message) {
            params.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            params.setPositiveText(text);
            this.positiveListener = listener;
            return this;
        }

        /**
         * Neutral text alone does not suppress the fallback OK button, which is added whenever
         * positive and negative texts are both empty.
         */
        public Builder setNeutralButton(String what, DialogInterface.OnClickListener listener) {
            params.setNeutralText(what);
            this.neutralListener = listener;
            return this;
        }

        public Builder setNegativeButton(String what, DialogInterface.OnClickListener listener) {
            params.setNegativeText(what);
            this.negativeListener = listener;
            return this;
        }


        /**
         * onCancel calls this listener with BUTTON_NEGATIVE as the which argument, so one listener
         * can treat a cancel like a negative click.
         */
        public Builder setCancelListener(DialogInterface.OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder setLinkify(boolean linkify) {
            params.setLinkify(linkify);
            return this;
        }


    }

    /**
     * TextUtils.isEmpty treats empty and null text alike as absent, so any button whose text is
     * never set is left off the dialog.
     */
    public static class DialogParams implements Parcelable {
        private String title = "";
        private CharSequence message = "";
        public String positiveText = "";
        public String negativeText = "";
        private String neutralText = "";
        private String tag = "";
        private boolean cancelable;
        private boolean linkify;

        public DialogParams() {
        }

        public DialogParams setTitle(String title) {
            this.title = title;
            return this;
        }

        public DialogParams setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public DialogParams setPositiveText(String text) {
            this.positiveText = text;
            return this;
        }

        public DialogParams setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }


        /**
         * Parcel.writeParcelable records the runtime class, and each subtype declares its own
         * CREATOR. A subclass stored here is therefore unparcelled back as that same subtype,
         * which the subclass casts rely on.
         */
        public Bundle toBundle() {
            Bundle data = new Bundle();
            // DATA_KEY is also the key onSaveInstanceState uses, which configureBuilder reads back.
            data.putParcelable(DATA_KEY, this);
            return data;
        }

        public static DialogParams fromBundle(@NonNull Bundle bundle) {
            return bundle.getParcelable(DATA_KEY);
        }

        public DialogParams setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public DialogParams setNeutralText(String neutralText) {
            this.neutralText = neutralText;
            return this;
        }

        public DialogParams setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public DialogParams setLinkify(boolean linkify) {
            this.linkify = linkify;
            return this;
        }

        public String getTag() {
            return tag;
        }

        public CharSequence getMessage() {
            return message;
        }

        public String getNegativeText() {
            return negativeText;
        }

        public String getNeutralText() {
            return neutralText;
        }

        public String getPositiveText() {
            return positiveText;
        }

        public String getTitle() {
            return title;
        }

        public boolean isLinkify() {
            return linkify;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            dest.writeString(this.title);
            // Keeps the message's parcelable spans instead of flattening it to a String.
            TextUtils.writeToParcel(this.message, dest, flags);
            dest.writeString(this.positiveText);
            dest.writeString(this.negativeText);
            dest.writeString(this.neutralText);
            dest.writeString(this.tag);
            dest.writeInt(cancelable ? 1 : 0);
            dest.writeInt(linkify ? 1 : 0);
        }

        protected DialogParams(Parcel in) {
            this.title = in.readString();
            this.message = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            this.positiveText = in.readString();
            this.negativeText = in.readString();
            this.neutralText = in.readString();
            this.tag = in.readString();
            cancelable = in.readInt() == 1;
            linkify = in.readInt() == 1;
        }

        public static final Parcelable.Creator<DialogParams> CREATOR = new Parcelable.Creator<DialogParams>() {
            @Override
            public DialogParams createFromParcel(Parcel source) {
                return new DialogParams(source);
            }

            @Override
            public DialogParams[] newArray(int size) {
                return new DialogParams[size];
            }
        };

        public static final String DATA_KEY = "DATA";
    }

    /**
     * resultCode holds the DialogInterface constant of the clicked button, for example
     * BUTTON_POSITIVE from the default positive handler.
     */
    public static class DialogResult implements Serializable {
        public final int resultCode;

        public DialogResult(int resultCode) {
            this.resultCode = resultCode;
        }


        /**
         * Returns null for a Bundle without the canonical-name key, such as one not made by
         * toBundle.
         */
        public static DialogResult fromBundle(@NonNull Bundle bundle) {
            return (DialogResult) bundle.getSerializable(DialogResult.class.getCanonicalName());
        }

        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putSerializable(DialogResult.class.getCanonicalName(), this);
            return bundle;
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        configureBuilder(builder, savedInstanceState);
        return builder.create();
    }

    private void configureBuilder(AlertDialog.Builder builder, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // Without arguments nothing is configured, so the dialog shows with no title, message or
        // buttons.
        if (args == null) {
            return;
        }

        this.params = parseParams(args);
        // Saved state wins because it carries texts changed later through setMessage or setTitle.
        // If that Bundle has no DATA_KEY entry, params becomes null and the dialog stays blank.
        if (savedInstanceState != null) {
            this.params = savedInstanceState.getParcelable(DialogParams.DATA_KEY);
        }
        if (this.params == null) {
            return;
        }

        if (!TextUtils.isEmpty(this.params.title)) {
            builder.setTitle(this.params.title);
        }
        if (!TextUtils.isEmpty(this.params.message)) {
            builder.setMessage(this.params.message);
        }
        if (!TextUtils.isEmpty(this.params.positiveText)) {
            // An explicit listener replaces the default, which posts a DialogResult to getParentFragmentManager().a
            // under params.tag, read at click time.
            builder.setPositiveButton(this.params.positiveText, positiveListener != null ?
                    positiveListener :
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A receiver registered on the parent FragmentManager under this tag
                            // reads the Bundle with DialogResult.fromBundle. It tells the buttons
                            // apart only by resultCode, since all three defaults share one key.
                            DialogResult result = new DialogResult(DialogInterface.BUTTON_POSITIVE);
                            getParentFragmentManager().setFragmentResult(params.tag, result.toBundle());
                        }
                    });
        }
        if (!TextUtils.isEmpty(this.params.negativeText)) {
            builder.setNegativeButton(this.params.negativeText, negativeListener != null ?
                    negativeListener :
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogResult result = new DialogResult(DialogInterface.BUTTON_NEGATIVE);
                            getParentFragmentManager().setFragmentResult(params.tag, result.toBundle());
                        }
                    });
        }
        // Example: a dialog with only a title and message gets an OK negative button. Its null
        // listener only dismisses the dialog, so no result is posted.
        if (TextUtils.isEmpty(this.params.positiveText) && TextUtils.isEmpty(this.params.negativeText)) {
            builder.setNegativeButton(R.string.ok, null);
        }
        if (!TextUtils.isEmpty(this.params.neutralText)) {
            builder.setNeutralButton(this.params.neutralText, neutralListener != null ?
                    neutralListener :
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DialogResult result = new DialogResult(DialogInterface.BUTTON_NEUTRAL);
                            getParentFragmentManager().setFragmentResult(params.tag, result.toBundle());
                        }
                    });
        }

    }

    /**
     * Returns null for a null bundle or one with no DATA_KEY entry. It also overwrites
     * this.params, so any caller replaces the params the instance held, including ones restored
     * from saved state.
     */
    @Nullable
    protected DialogParams parseParams(@Nullable Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        return this.params = DialogParams.fromBundle(bundle);
    }


    /**
     * The cancel listener is read each time onCancel fires, so it can be set after the dialog is
     * shown.
     */
    public void setCancelListener(DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }


    /**
     * None of these listeners is written by onSaveInstanceState; only params is.
     */
    protected DialogInterface.OnClickListener cancelListener;
    /**
     * Stays null until onCreateDialog or parseParams runs, because Builder.build passes params
     * only through the arguments.
     */
    protected DialogParams params;
    protected DialogInterface.OnClickListener negativeListener;
    protected DialogInterface.OnClickListener neutralListener;
    protected DialogInterface.OnClickListener positiveListener;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.params != null) {
            outState.putParcelable(DialogParams.DATA_KEY, this.params);
        }
    }

    /**
     * Takes effect only if called before onCreateDialog, which picks each button's handler once.
     */
    public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public void setNegativeListener(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public void setNeutralListener(DialogInterface.OnClickListener neutralListener) {
        this.neutralListener = neutralListener;
    }

    // Makes links in the message clickable when linkify is requested
    @Override
    public void onStart() {
        // super.onStart shows the dialog, and that makes the AlertDialog build its views, so the
        // message TextView can be found only after this call.
        super.onStart();
        if (params != null && params.linkify) {
            try {
                TextView tv = getDialog().findViewById(android.R.id.message);
                if (tv != null) {
                    // An anchor tag makes the message render as HTML. LinkMovementMethod is what
                    // lets those anchor spans respond to taps.
                    if (params.message.toString().contains("<a href=")) {
                        tv.setText(Html.fromHtml(params.message.toString()));
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        // Otherwise URLs, e-mail addresses and phone numbers are detected in the
                        // plain text. The auto-link mask also linkifies text set on this view
                        // later, for example through setMessage.
                        Linkify.addLinks(tv, Linkify.ALL);
                        tv.setAutoLinkMask(Linkify.ALL);
                    }
                }
            } catch (Exception e) {
                logger.error("Linkify.addLinks exception:\n", e);
            }

        }
    }

    /**
     * Before onCreateDialog both params and the dialog are null, so a call changes nothing.
     * Afterwards it updates the params that get saved and the live dialog; the cast holds because
     * onCreateDialog returns an AlertDialog.
     */
    public void setMessage(CharSequence message) {
        if (params != null) {
            this.params.setMessage(message);
        }
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            dialog.setMessage(message);
        }

    }

    public void setTitle(String title) {
        if (params != null) {
            this.params.setTitle(title);
        }
        final Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setTitle(title);
        }
    }


    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        if (cancelListener != null) {
            cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
    }
}
