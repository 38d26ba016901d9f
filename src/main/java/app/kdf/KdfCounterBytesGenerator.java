package app.kdf;

import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.r_2;
import org.bouncycastle.crypto.s_2;
import org.bouncycastle.crypto.t_2;
import org.bouncycastle.util.l_2;

/**
 * Produces at most one digest per call. The counter advances after each call, so successive calls
 * return different blocks.
 */
public class KdfCounterBytesGenerator implements t_2 {
   private final s_2 digest;
   private byte[] prefix;
   private byte[] suffix;
   private int counter;
   private byte[] buffer;

   public KdfCounterBytesGenerator(s_2 digest) {
      this.digest = digest;
      this.buffer = new byte[digest.f()];
   }

   @Override
   public void a(r_2 param) {
      if (!(param instanceof KdfCounterParameters)) {
         throw new IllegalArgumentException("unkown parameters type");
      } else {
         KdfCounterParameters p = (KdfCounterParameters)param;
         this.prefix = p.getSecret();
         // Re-initialising restarts the counter from keySize.
         this.counter = p.getKeySize();
         this.suffix = p.getExtraInfo();
      }
   }

   @Override
   public int b(byte[] out, int outOff, int len) throws DataLengthException, IllegalArgumentException {
      // len must also not exceed digest.f(), since only one buffer of that size is copied.
      if (outOff + len > out.length) {
         throw new DataLengthException("output buffer too small");
      } else {
         this.digest.update(this.prefix, 0, this.prefix.length);
         // Post-increment: this call hashes the current counter and the next call hashes
         // counter+1.
         byte[] cBytes = l_2.h(this.counter++);
         this.digest.update(cBytes, 0, cBytes.length);
         if (this.suffix != null) {
            this.digest.update(this.suffix, 0, this.suffix.length);
         }

         this.digest.c(this.buffer, 0);
         System.arraycopy(this.buffer, 0, out, outOff, len);
         org.bouncycastle.util.a_2.n(this.buffer);
         return len;
      }
   }

   @Override
   public s_2 c() {
      return this.digest;
   }
}
