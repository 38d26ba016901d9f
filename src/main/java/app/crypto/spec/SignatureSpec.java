package app.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

import org.bouncycastle.pqc.crypto.qtesla.g_2;

public
class SignatureSpec implements
        AlgorithmParameterSpec {

    public static final String PRIMARY_NAME = g_2.a(5);
    public static final String SECONDARY_NAME = g_2.a(6);

    private String name;

    /**
     * Stores the name as given; null is accepted and later returned by getName.
     */
    public SignatureSpec(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
