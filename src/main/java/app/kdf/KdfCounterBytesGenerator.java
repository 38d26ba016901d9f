/*
 * Produces one digest block per generateBytes call from a prefix, a counter and an optional
 * suffix. The counter is kept between calls, so successive calls yield successive blocks. init
 * loads these values from KdfCounterParameters and restarts the counter.
 */
package app.kdf;

import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.DerivationParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.DigestDerivationFunction;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.Pack;

public class KdfCounterBytesGenerator implements DigestDerivationFunction {
   private final Digest digest;
   private byte[] prefix;
   private byte[] suffix;
   private int counter;
   private byte[] buffer;

   public KdfCounterBytesGenerator(Digest digest) {
      this.digest = digest;
      this.buffer = new byte[digest.getDigestSize()];
   }

   @Override
   public void init(DerivationParameters param) {
      if (!(param instanceof KdfCounterParameters)) {
         throw new IllegalArgumentException("unkown parameters type");
      } else {
         KdfCounterParameters p = (KdfCounterParameters)param;
         this.prefix = p.getSecret();
         // The counter starts at the key size value; with 256, the first call hashes 00 00 01 00
         // and the next hashes 00 00 01 01.
         this.counter = p.getKeySize();
         this.suffix = p.getExtraInfo();
      }
   }

   @Override
   public int generateBytes(byte[] out, int outOff, int len) throws DataLengthException, IllegalArgumentException {
      // len must also not exceed digest.getDigestSize(), since only one buffer of that size is copied.
      if (outOff + len > out.length) {
         throw new DataLengthException("output buffer too small");
      } else {
         this.digest.update(this.prefix, 0, this.prefix.length);
         byte[] cBytes = Pack.intToBigEndian(this.counter++);
         this.digest.update(cBytes, 0, cBytes.length);
         if (this.suffix != null) {
            this.digest.update(this.suffix, 0, this.suffix.length);
         }

         // doFinal writes the digest into buffer and leaves the digest reset for the next call.
         this.digest.doFinal(this.buffer, 0);
         System.arraycopy(this.buffer, 0, out, outOff, len);
         // The block is wiped after copying so it does not linger in the reused buffer.
         Arrays.clear(this.buffer);
         return len;
      }
   }

   @Override
   public Digest getDigest() {
      return this.digest;
   }
}
