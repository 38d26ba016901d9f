package app.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

import org.bouncycastle.pqc.crypto.lms.j_2;
import org.bouncycastle.pqc.crypto.lms.x_2;

/**
 * Parameterset for the LMS MerkleTree.
 */
public
class LmsTreeSpec implements
        AlgorithmParameterSpec {

    private final x_2 lmsParams;
    private final j_2 otsParams;

    /**
     * Both parameter objects are stored as given, without null checks, and the getters return
     * those same instances.
     */
    public LmsTreeSpec(
            final x_2 lmsParams,
            final j_2 otsParams
    ) {
        this.lmsParams = lmsParams;
        this.otsParams = otsParams;
    }

    public j_2 getOtsParams() {
        return otsParams;
    }

    public x_2 getLmsParams() {
        return lmsParams;
    }
}
