/*
 * Pairs an LMS tree parameter set with an LM-OTS one-time signature parameter set as an algorithm
 * parameter spec held in final fields.
 */
package app.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

import org.bouncycastle.pqc.crypto.lms.LMOtsParameters;
import org.bouncycastle.pqc.crypto.lms.LMSigParameters;

/**
 * Parameterset for the LMS MerkleTree.
 */
public
class LmsTreeSpec implements
        AlgorithmParameterSpec {

    private final LMSigParameters lmsParams;
    private final LMOtsParameters otsParams;

    /**
     * Neither argument is checked here, so a null or mismatched pair passes through to the
     * getters.
     */
    public LmsTreeSpec(
            final LMSigParameters lmsParams,
            final LMOtsParameters otsParams
    ) {
        this.lmsParams = lmsParams;
        this.otsParams = otsParams;
    }

    public LMOtsParameters getOtsParams() {
        return otsParams;
    }

    public LMSigParameters getLmsParams() {
        return lmsParams;
    }
}
