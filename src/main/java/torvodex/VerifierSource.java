/*
 * Supplies a Verifier when asked, and creating one can fail with VerifierConfigurationException.
 */
package torvodex;

import com.ctc.wstx.shaded.msv.org_isorelax.verifier.Verifier;
import com.ctc.wstx.shaded.msv.org_isorelax.verifier.VerifierConfigurationException;

public interface VerifierSource {
    Verifier newVerifier() throws VerifierConfigurationException;
}
