package crypto.oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class OidConstants {

    /**
     * The other two constants are built from this arc, so changing it moves them as well.
     */
    public static final ASN1ObjectIdentifier BASE_OID = new ASN1ObjectIdentifier("1.3.6.1.4.1.3029");
    // Branch 1.5 below the base OID
    public static final ASN1ObjectIdentifier BRANCH_OID = BASE_OID.branch("1").branch("5");
    // Branch 1 below the branch OID
    public static final ASN1ObjectIdentifier LEAF_OID = BRANCH_OID.branch("1");
}
