/*
 * Maps a non-null X.509 certificate to a related certificate, or to null when none is found.
 */
package app.cert;

import java.security.cert.X509Certificate;

import annotations.NonNull;
import annotations.Nullable;

public interface CertificateResolver {
    @Nullable
    X509Certificate resolveCertificate(@NonNull X509Certificate x509Certificate);
}
