/*
 * Five Bouncy Castle object identifiers shared as constants. Each is built once from its
 * dotted-decimal string, so callers can compare parsed identifiers against them with equals.
 */
package app.galvinia;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Fields declared in an interface are implicitly public static final.
 */
public interface CertificatePolicyOids {
    ASN1ObjectIdentifier OID_1_2_410_200004_1_4 = new ASN1ObjectIdentifier("1.2.410.200004.1.4");
    ASN1ObjectIdentifier OID_1_2_410_200004_1_7 = new ASN1ObjectIdentifier("1.2.410.200004.1.7");
    ASN1ObjectIdentifier OID_1_2_410_200004_1_15 = new ASN1ObjectIdentifier("1.2.410.200004.1.15");
    ASN1ObjectIdentifier OID_1_2_410_200004_7_1_1_1 = new ASN1ObjectIdentifier("1.2.410.200004.7.1.1.1");
    ASN1ObjectIdentifier OID_1_2_840_113549_1_9_16_0_24 = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.0.24");
}
