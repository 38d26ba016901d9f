/*
 * Holds the secret, key size and optional extra info that KdfCounterGenerator uses as its digest
 * prefix, starting counter and suffix. The fields are final, but the arrays are shared rather than
 * copied.
 */
package app.kdf;

import org.bouncycastle.crypto.DerivationParameters;

public class KdfCounterParameters implements DerivationParameters {
   private final byte[] secret;
   private final int keySize;
   private final byte[] extraInfo;

   public KdfCounterParameters(byte[] secret, int keySize) {
      this(secret, keySize, (byte[])null);
   }

   public byte[] getExtraInfo() {
      return this.extraInfo;
   }

   public int getKeySize() {
      return this.keySize;
   }

   public byte[] getSecret() {
      return this.secret;
   }

   public KdfCounterParameters(byte[] secret, int keySize, byte[] extraInfo) {
      this.secret = secret;
      this.keySize = keySize;
      this.extraInfo = extraInfo;
   }
}
