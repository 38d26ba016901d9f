package oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface OidConstants {

    /**
     * Interface fields initialise in declaration order, so every parent arc must be declared above
     * any arc that branches from it.
     */
    ASN1ObjectIdentifier root = new ASN1ObjectIdentifier("1.3.6.1");

    ASN1ObjectIdentifier arc1 = root.branch("1");
    ASN1ObjectIdentifier arc2 = root.branch("2");
    ASN1ObjectIdentifier arc3 = root.branch("3");
    ASN1ObjectIdentifier arc4 = root.branch("4");
    ASN1ObjectIdentifier arc5 = root.branch("5");
    ASN1ObjectIdentifier arc6 = root.branch("6");
    ASN1ObjectIdentifier arc7 = root.branch("7");
    /**
     * arc55 is 1.3.6.1.5.5, while arc56 also hangs off arc5, so it is 1.3.6.1.5.6.
     */
    ASN1ObjectIdentifier arc55 = arc5.branch("5");
    ASN1ObjectIdentifier arc56 = arc5.branch("6");

    // 1.3.6.1.5.5.6
    ASN1ObjectIdentifier arc556 = arc55.branch("6");

    // 1.3.6.1.5.5.8
    ASN1ObjectIdentifier arc58 = arc55.branch("8");

    // 1.3.6.1.5.5.8.1
    ASN1ObjectIdentifier arc581 = arc58.branch("1");

    // 1.3.6.1.5.5.8.1.1
    ASN1ObjectIdentifier arc5811 = arc581.branch("1");
    ASN1ObjectIdentifier arc5812 = arc581.branch("2");
    ASN1ObjectIdentifier arc5813 = arc581.branch("3");
    ASN1ObjectIdentifier arc5814 = arc581.branch("4");

}
