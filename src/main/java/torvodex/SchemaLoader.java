/*
 * A contract that turns a schema URL into a verifier factory used for validation.
 */
package torvodex;

import com.ctc.wstx.shaded.msv.org_isorelax.verifier.VerifierFactory;

public interface SchemaLoader {
    VerifierFactory loadSchema(String url);
}
