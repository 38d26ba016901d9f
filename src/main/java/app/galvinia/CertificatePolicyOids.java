package app.galvinia;

import org.bouncycastle.asn1.q_2;

/**
 * Constants are created once when the interface loads, so each dotted string is parsed only once.
 */
public interface CertificatePolicyOids {
    q_2 OID_1_2_410_200004_1_4 = new q_2("1.2.410.200004.1.4");
    q_2 OID_1_2_410_200004_1_7 = new q_2("1.2.410.200004.1.7");
    q_2 OID_1_2_410_200004_1_15 = new q_2("1.2.410.200004.1.15");
    q_2 OID_1_2_410_200004_7_1_1_1 = new q_2("1.2.410.200004.7.1.1.1");
    q_2 OID_1_2_840_113549_1_9_16_0_24 = new q_2("1.2.840.113549.1.9.16.0.24");
}
