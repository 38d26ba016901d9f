/*
 * Names a qTESLA parameter set for signing; the two constants come from the library's security
 * category lookup, and any other name is accepted unchecked.
 */
package app.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

import org.bouncycastle.pqc.legacy.crypto.qtesla.QTESLASecurityCategory;

public
class SignatureSpec implements
        AlgorithmParameterSpec {

    public static final String PRIMARY_NAME = QTESLASecurityCategory.getName(5);
    public static final String SECONDARY_NAME = QTESLASecurityCategory.getName(6);

    private String name;

    public SignatureSpec(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
