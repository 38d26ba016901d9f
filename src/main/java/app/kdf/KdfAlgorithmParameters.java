package app.kdf;

import org.bouncycastle.asn1.q_2;
import org.bouncycastle.crypto.r_2;

/**
 * Plain holder read by KdfCounterGenerator and Asn1KdfGenerator. The arrays are stored and
 * returned as passed, not copied.
 */
public class KdfAlgorithmParameters implements r_2 {
   private q_2 algorithm;
   private int keySize;
   private byte[] sharedSecret;
   private byte[] extraInfo;

   /**
    * Leaves extraInfo null, so KdfCounterGenerator omits that tagged field.
    */
   public KdfAlgorithmParameters(q_2 algorithm, int keySize, byte[] sharedSecret) {
      this(algorithm, keySize, sharedSecret, (byte[])null);
   }

   public q_2 getAlgorithm() {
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

   public KdfAlgorithmParameters(q_2 algorithm, int keySize, byte[] sharedSecret, byte[] extraInfo) {
      this.algorithm = algorithm;
      this.keySize = keySize;
      this.sharedSecret = sharedSecret;
      this.extraInfo = extraInfo;
   }
}
