/*
 * Holds the algorithm OID, key size, shared secret and optional extra info that Asn1KdfGenerator
 * and KdfCounterGenerator read in init. The getters return the stored arrays themselves, so later
 * changes to those arrays reach the generators.
 */
package app.kdf;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.crypto.DerivationParameters;

public class KdfAlgorithmParameters implements DerivationParameters {
   private ASN1ObjectIdentifier algorithm;
   private int keySize;
   private byte[] sharedSecret;
   private byte[] extraInfo;

   public KdfAlgorithmParameters(ASN1ObjectIdentifier algorithm, int keySize, byte[] sharedSecret) {
      // extraInfo stays null here, which makes KdfCounterGenerator leave out its [0] element.
      this(algorithm, keySize, sharedSecret, (byte[])null);
   }

   public ASN1ObjectIdentifier getAlgorithm() {
      return this.algorithm;
   }

   public byte[] getExtraInfo() {
      return this.extraInfo;
   }

   public int getKeySize() {
      return this.keySize;
   }

   public byte[] getSharedSecret() {
      return this.sharedSecret;
   }

   public KdfAlgorithmParameters(ASN1ObjectIdentifier algorithm, int keySize, byte[] sharedSecret, byte[] extraInfo) {
      this.algorithm = algorithm;
      this.keySize = keySize;
      this.sharedSecret = sharedSecret;
      this.extraInfo = extraInfo;
   }
}
