package crypto.oid;

import org.bouncycastle.asn1.q_2;

public class OidConstants {

    /**
     * The other two constants are built from this arc, so changing it moves them as well.
     */
    public static final q_2 BASE_OID = new q_2("1.3.6.1.4.1.3029");
    // Branch 1.5 below the base OID
    public static final q_2 BRANCH_OID = BASE_OID.H( "1").H("5");
    // Branch 1 below the branch OID
    public static final q_2 LEAF_OID = BRANCH_OID.H( "1");
}
