package app.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameter set to set a specific digest.
 */
public
class DigestParamSpec implements
        AlgorithmParameterSpec {


    public static final String SHA3_DIGEST = "SHA3-256";
    /**
     * The default digest (SHA512-256)
     */
    public static final String DEFAULT_DIGEST = "SHA512-256";

    private final String digestName;

    /**
     * Selects DEFAULT_DIGEST; pass SHA3_DIGEST to the String constructor for SHA3-256.
     */
    public DigestParamSpec() {

        digestName = DEFAULT_DIGEST;
    }

    public String getDigestName() {
        return digestName;
    }


    /**
     * Create a digest parameter spec from the given digest name.
     *
     * @param digestName the name of the digest.
     */
    public DigestParamSpec(final String digestName)
    {
        // Kept as given, unchecked; a null or unknown name is stored too.
        this.digestName = digestName;
    }
}
