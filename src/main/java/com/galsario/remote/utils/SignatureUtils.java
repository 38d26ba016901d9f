/*
 * Logs the signing certificates of an installed package for diagnostics. logSignatures asks
 * PackageManager for signing data, picks the signer list that the platform version offers, and
 * passes each Signature to describeSignature. That method parses the Signature as an X.509
 * certificate and formats its subject, issuer, serial, validity dates and algorithm. It adds a
 * SHA-256 fingerprint of the encoded bytes and, for RSA keys, the modulus length. Missing packages
 * and certificate parsing errors are logged, not thrown, and nothing is returned.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.interfaces.RSAPublicKey;

import javax.security.cert.CertificateException;
import javax.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignatureUtils {
    private static final Logger logger = LoggerFactory.getLogger("ST-Signature");
    private static final String TAG = "SignatureUtils";


    private static String sha256Fingerprint(Signature sig) throws NoSuchAlgorithmException {

        // The hash covers the same bytes that getCertificate parses, and ByteUtils.toHexString
        // turns the digest into text.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(sig.toByteArray());
        byte[] b = digest.digest();
        return ByteUtils.toHexString(b);
    }

    private static X509Certificate getCertificate(Signature sig) throws CertificateEncodingException, NoSuchAlgorithmException, CertificateException {
        // The javax.security.cert variant parses the encoded bytes directly, with no
        // CertificateFactory.
        return X509Certificate.getInstance(sig.toByteArray());
    }

    public static void logSignatures(Context context, String pkgName) {
        try {
            // Get package signing info
            PackageManager pm = context.getPackageManager();
            // Both flags are requested so that packageInfo carries signingInfo on API 28 and above
            // and the signatures array on older releases.
            PackageInfo packageInfo = pm.getPackageInfo(pkgName,  PackageManager.GET_SIGNING_CERTIFICATES|PackageManager.GET_SIGNATURES);
            Signature[] sigs;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Android 9.0 and above provide SigningInfo
                SigningInfo signingInfo = packageInfo.signingInfo;
                // With several signers, the current APK signers are logged; with one signer, the
                // full signing history is logged, so a rotated key shows up as several entries.
                if (signingInfo.hasMultipleSigners()) {
                    sigs = signingInfo.getApkContentsSigners();
                }
                else {
                    sigs = signingInfo.getSigningCertificateHistory();
                }
            }
            else {
                // Older Android versions only provide the signatures array
                sigs = packageInfo.signatures;
            }

            // A null array only logs a warning; otherwise each entry is numbered from 0 in the
            // debug output.
            if (sigs == null) {
                logger.warn("Can't get the APK signatures from package:{}", pkgName);
            }
            else {
                int count = 0;
                for (Signature sig : sigs) {
                    String signTxt = describeSignature(sig);
                    logger.debug("\nSignature[{}]:\n{}", count++, signTxt);
                }
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            logger.error("NameNotFoundException:\n", e);
            logger.warn("Package not found:{}", pkgName);
        }
    }

    private static String describeSignature(Signature sig) {
        // Lines are appended as each field is read, so an error partway keeps the lines gathered
        // so far, and a failure in getCertificate gives an empty string.
        StringBuffer sb = new StringBuffer();
        try {
            X509Certificate x = getCertificate(sig);
            sb.append("\tSubject:[" + x.getSubjectDN() + "]\n");
            sb.append("\tIssuer:[" + x.getIssuerDN() + "]\n");
            sb.append("\tSerial Number:[" + x.getSerialNumber() + "]\n");
            sb.append("\tIssued On:[" + x.getNotBefore() + "]\n");
            sb.append("\tExpires On:[" + x.getNotAfter() + "]\n");

            sb.append("\tAlgorithm:[" +  x.getSigAlgName() + "]\n");
            sb.append("\tSHA-256 Fingerprints:[" + sha256Fingerprint(sig) + "]\n");
            PublicKey publicKey = x.getPublicKey();
            // Key length is reported only for RSA keys; other key types add no line.
            if (publicKey instanceof RSAPublicKey) {
                RSAPublicKey subPubKey = (RSAPublicKey) publicKey;
                sb.append("\tRSA Key Length:[" + subPubKey.getModulus().bitLength() + " bits]\n");
            }
        }
        catch (CertificateEncodingException | NoSuchAlgorithmException | CertificateException e) {
            logger.error("Error extracting certificate information:\n", e);
        }
        return sb.toString();
    }


}
