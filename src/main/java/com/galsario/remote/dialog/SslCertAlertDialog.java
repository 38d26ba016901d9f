/*
 * Shows an alert about an SSL certificate problem, with optional details of the certificate chain.
 * SslCertAlertBuilder collects the text, button, cancel and style options plus the certificates,
 * and build() stores it serialized in the fragment arguments under DATA_KEY. onCreate and
 * onCreateDialog read it back through getBuilder. onCreateDialog inflates the layout,
 * configureView fills it and links the spinner to showCertificate, and AlertDialog button presses
 * come back through this fragment's onClick to the listeners callers set.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galsario.remote.AppResources;
import com.galsario.remote.utils.ResourceUtils;

import app.ui.binding.CertDetailBinding;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SslCertAlertDialog extends DialogFragment
        implements DialogInterface.OnClickListener {
    public static final String TAG = "DIALOG_SSL_CERT_TAG";
    private static final String DATA_KEY = "DATA";

    private final Logger logger = LoggerFactory.getLogger("ST-SSLCertAlertDialog");

    /**
     * Callers set these directly. They are not part of the arguments, and onClick ignores a button
     * whose listener is null.
     */
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener positiveListener;

    private CertDetailBinding binding;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment, and the
     * options come back from the arguments.
     */
    public SslCertAlertDialog() {
    }

    /**
     * Serializable so it can be placed in a Bundle. For each text, a non-null string wins over its
     * resource id, and an id of 0 means unset.
     */
    public static class SslCertAlertBuilder implements Serializable {
        @StringRes
        private int titleResId = 0;
        private String title;

        @StringRes
        private int messageResId = 0;
        private String message;

        private String negativeButton;
        @StringRes
        private int negativeButtonResId = 0;

        private String positiveButton;
        @StringRes
        private int positiveButtonResId = 0;

        private boolean cancelable;
        private boolean canceledOnTouchOutside;

        /**
         * Certificates are shown in array order. Index 0 is the one displayed first.
         */
        private X509Certificate[] certificates;

        private boolean hideIgnore;

        /**
         * Passed as the theme to AlertDialog.Builder, where 0 falls back to the context's alert
         * dialog theme.
         */
        private int style;
        private boolean showIcon;

        public SslCertAlertBuilder() {
        }

        public SslCertAlertBuilder setStyle(int style) {
            this.style = style;
            return this;
        }

        public SslCertAlertBuilder setShowIcon(boolean showIcon) {
            this.showIcon = showIcon;
            return this;
        }

        public SslCertAlertBuilder setPositiveButton(String positiveButton) {
            this.positiveButton = positiveButton;
            return this;
        }

        public SslCertAlertBuilder setTitleResId(@StringRes int titleResId) {
            this.titleResId = titleResId;
            return this;
        }

        public SslCertAlertBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public SslCertAlertBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public SslCertAlertBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public SslCertAlertBuilder setCertificates(X509Certificate[] certificates) {
            this.certificates = certificates;
            return this;
        }

        /**
         * The builder itself becomes the argument payload, so the new fragment carries every
         * option set so far.
         */
        public SslCertAlertDialog build() {
            SslCertAlertDialog fragment = new SslCertAlertDialog();
            Bundle args = new Bundle();

            args.putSerializable(DATA_KEY, this);
            fragment.setArguments(args);
            return fragment;
        }

        public SslCertAlertBuilder setHideIgnore(boolean hideIgnore) {
            this.hideIgnore = hideIgnore;
            return this;
        }

        public SslCertAlertBuilder setMessageResId(@StringRes int messageResId) {
            this.messageResId = messageResId;
            return this;
        }

        public SslCertAlertBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public SslCertAlertBuilder setNegativeButtonResId(@StringRes int negativeButtonResId) {
            this.negativeButtonResId = negativeButtonResId;
            return this;
        }

        public SslCertAlertBuilder setNegativeButton(String negativeButton) {
            this.negativeButton = negativeButton;
            return this;
        }

        public SslCertAlertBuilder setPositiveButtonResId(@StringRes int positiveButtonResId) {
            this.positiveButtonResId = positiveButtonResId;
            return this;
        }
    }

    @Nullable
    private SslCertAlertBuilder getBuilder() {
        Bundle args = getArguments();
        // Null when there are no arguments. onCreate then skips setup, and onCreateDialog throws.
        return args != null ? (SslCertAlertBuilder) args.getSerializable(DATA_KEY) : null;
    }

    /**
     * Hashes the DER encoding with the named algorithm and formats it as space-separated hex. A
     * SHA1 digest is 20 bytes, giving 59 characters, and a SHA256 digest is 32 bytes, giving 95. A
     * null certificate, an encoding failure or an unknown algorithm gives an empty string.
     */
    private static String getCertDigest(X509Certificate cert, String digest) {
        if (cert == null) {
            return "";
        }

        try {
            byte[] encoded = cert.getEncoded();
            MessageDigest md = MessageDigest.getInstance(digest);
            byte[] digestBytes = md.digest(encoded);
            return bytesToHex(digestBytes, ' ');
        } catch (CertificateEncodingException | NoSuchAlgorithmException ignored) {
        }
        return "";
    }

    /**
     * Writes two uppercase hex digits per byte, with the separator only between bytes. For
     * example, {0x0A, 0xFF} with ':' gives "0A:FF", and an empty array gives "".
     */
    private static String bytesToHex(byte[] bytes, char separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(String.format("%02X", bytes[i]));
            if (i != bytes.length - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * Labels each certificate by its subject common name, or by the full subject name when the CN
     * is empty. The list keeps array order, so a spinner position indexes certs directly.
     */
    private void populateCertSpinner(X509Certificate[] certs) {
        List<String> certsStrings = new ArrayList<>();
        for (X509Certificate cert : certs) {
            SslCertificate sslCert = new SslCertificate(cert);
            String subjectCN = !TextUtils.isEmpty(sslCert.getIssuedTo().getCName()) ? sslCert.getIssuedTo().getCName() : sslCert.getIssuedTo().getUName();
            certsStrings.add(subjectCN);
        }

        ArrayAdapter<String> certsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, certsStrings);
        certsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.certSpinner.setAdapter(certsAdapter);
        binding.certSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long ll) {
                X509Certificate cert = certs[position];
                showCertificate(cert);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * With no certificates the details link is hidden, so the spinner and detail fields can never
     * be shown. Otherwise the first certificate is filled in up front, so details are ready when
     * the link is tapped. A non-empty message, or else a set message resource id, replaces the
     * layout text.
     */
    private void configureView(@NonNull View dialogView, @NonNull SslCertAlertBuilder args) {
        binding.ignoreText.setVisibility(args.hideIgnore ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(args.message)) {
            binding.error.setText(args.message);
        } else if (args.messageResId != 0) {
            binding.error.setText(args.messageResId);
        }
        if (args.certificates == null || args.certificates.length == 0) {
            binding.showDetail.setVisibility(View.GONE);
        } else {
            binding.showDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    binding.detailLayout.setVisibility(View.VISIBLE);
                    binding.certSpinner.setVisibility(View.VISIBLE);
                    binding.showDetail.setVisibility(View.GONE);
                }
            });
            // The underline marks the text as a tappable link.
            ResourceUtils.setUnderline(binding.showDetail);

            populateCertSpinner(args.certificates);
            showCertificate(args.certificates[0]);
        }
    }

    private void showCertificate(@NonNull X509Certificate cert) {
        SslCertificate sslCert = new SslCertificate(cert);

        String subjectCN = sslCert.getIssuedTo().getCName();
        // BigInteger.toByteArray is two's complement, so a serial whose top bit is set gains a
        // leading zero byte. For example, 0x80 shows as "00:80".
        String serialNumber = bytesToHex(cert.getSerialNumber().toByteArray(), ':');
        String issuerCN = sslCert.getIssuedBy().getCName();
        // Dates are formatted in the device's default time zone as day/month/year.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        String issuedOn = format.format(sslCert.getValidNotBeforeDate());
        String expireOn = format.format(sslCert.getValidNotAfterDate());
        // The algorithm names go to MessageDigest.getInstance. An unsupported name leaves that
        // field empty instead of failing.
        String fSha256 = getCertDigest(cert, "SHA256");
        String fSha1 = getCertDigest(cert, "SHA1");

        binding.issuedTo.setText(subjectCN);
        binding.serialNumber.setText(serialNumber);
        binding.issuedBy.setText(issuerCN);
        binding.issuedOn.setText(issuedOn);
        binding.expiresOn.setText(expireOn);
        binding.fingerprintSha256.setText(fSha256);
        binding.fingerprintSha1.setText(fSha1);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SslCertAlertBuilder args = getBuilder();
        if (args != null) {
            // This controls back-press cancelling at the fragment level. Without arguments, the
            // fragment's default stays.
            setCancelable(args.cancelable);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(AppResources.Layout2.ssl_cert_dialog, null);
        // The binding must exist before configureView, which writes every field through it.
        binding = CertDetailBinding.bind(dialogView);

        SslCertAlertBuilder args = getBuilder();
        if (args == null) {
            throw new IllegalArgumentException("SSLCertAlertDialog create with illegal argument");
        }
        configureView(dialogView, args);

        // With no title or button values set, the dialog has no title and no buttons, and only its
        // custom view shows.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), args.style)
                .setView(dialogView)
                .setCancelable(args.cancelable);
        if (args.showIcon) {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        }
        if (args.title != null) {
            builder.setTitle(args.title);
        } else if (args.titleResId != 0) {
            builder.setTitle(args.titleResId);
        }
        if (args.positiveButton != null) {
            builder.setPositiveButton(args.positiveButton, this);
        } else if (args.positiveButtonResId != 0) {
            builder.setPositiveButton(args.positiveButtonResId, this);
        }
        if (args.negativeButton != null) {
            builder.setNegativeButton(args.negativeButton, this);
        } else if (args.negativeButtonResId != 0) {
            builder.setNegativeButton(args.negativeButtonResId, this);
        }
        Dialog dialog = builder.create();
        // Applied after create() because it is a setting on the built Dialog, not on the builder.
        dialog.setCanceledOnTouchOutside(args.canceledOnTouchOutside);
        return dialog;
    }

    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
    }

    public void setPositiveListener(DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
    }

    /**
     * Only the positive and negative buttons are added, so other codes fall through and do
     * nothing.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case Dialog.BUTTON_NEGATIVE:
                if (this.negativeListener != null) {
                    this.negativeListener.onClick(dialog, which);
                }
                break;
            case Dialog.BUTTON_POSITIVE:
                if (this.positiveListener != null) {
                    this.positiveListener.onClick(dialog, which);
                }
                break;
        }
    }
}
