/*
 * Defines object identifiers as branches of one root arc; each branch call appends its dotted
 * suffix, so branch21_1 is the root followed by 21.1.
 */
package oids;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface MicrosoftOids {
   static final ASN1ObjectIdentifier root = new ASN1ObjectIdentifier("1.3.6.1.4.1.311");

   static final ASN1ObjectIdentifier branch20 = root.branch("20.2");

   static final ASN1ObjectIdentifier branch21_1 = root.branch("21.1");
   static final ASN1ObjectIdentifier branch21_2 = root.branch("21.2");
   static final ASN1ObjectIdentifier branch21_4 = root.branch("21.4");
   static final ASN1ObjectIdentifier branch21_7 = root.branch("21.7");
   static final ASN1ObjectIdentifier branch21_10 = root.branch("21.10");
}
