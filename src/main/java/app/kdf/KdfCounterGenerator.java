package app.kdf;

import java.io.IOException;

import org.bouncycastle.asn1.g_2;
import org.bouncycastle.asn1.n0_2;
import org.bouncycastle.asn1.r0_2;
import org.bouncycastle.asn1.y0_2;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.OutputLengthException;
import org.bouncycastle.crypto.q_2;
import org.bouncycastle.crypto.r_2;
import org.bouncycastle.crypto.s_2;
import org.bouncycastle.util.l_2;

public class KdfCounterGenerator implements q_2 {
   private final s_2 digest;
   private org.bouncycastle.asn1.q_2 algorithm;
   private int keySize;
   private byte[] sharedSecret;
   private byte[] extraInfo;

   public KdfCounterGenerator(s_2 digest) {
      this.digest = digest;
   }

   @Override
   public void a(r_2 param) {
      // The cast throws ClassCastException for any other parameter type.
      KdfAlgorithmParameters kParam = (KdfAlgorithmParameters)param;
      this.algorithm = kParam.getAlgorithm();
      this.keySize = kParam.getKeySize();
      this.sharedSecret = kParam.getSharedSecret();
      this.extraInfo = kParam.getExtraInfo();
   }

   @Override
   public int b(byte[] out, int outOff, int len) throws DataLengthException, IllegalArgumentException {
      int oBytes = len;
      if (out.length - len < outOff) {
         throw new OutputLengthException("output buffer too small");
      } else {
         int len1 = len;
         int i = this.digest.f();
         if ((long)len > 8589934591L) {
            throw new IllegalArgumentException("Output length too large");
         } else {
            // Number of digest blocks, rounded up. For len=70 and a 32-byte digest, (70+31)/32 =
            // 3.
            int cThreshold = (int)(((long)len1 + (long)i - 1L) / (long)i);
            byte[] dig = new byte[this.digest.f()];
            int counter = 1;

            // Each block hashes sharedSecret, then the "DER" encoding of a sequence holding
            // (algorithm, counter), the optional tag-0 extraInfo and the tag-2 keySize. The
            // counter restarts at 1 on every call.
            for(int i1 = 0; i1 < cThreshold; ++i1) {
               this.digest.update(this.sharedSecret, 0, this.sharedSecret.length);
               g_2 v = new g_2();
               g_2 v2 = new g_2();
               v2.a(this.algorithm);
               v2.a(new n0_2(l_2.h(counter)));
               v.a(new r0_2(v2));
               // A null extraInfo drops the field entirely, which changes the encoded bytes and so
               // the output.
               if (this.extraInfo != null) {
                  v.a(new y0_2(true, 0, new n0_2(this.extraInfo)));
               }

               v.a(new y0_2(true, 2, new n0_2(l_2.h(this.keySize))));

               try {
                  byte[] fI = (new r0_2(v)).n("DER");
                  this.digest.update(fI, 0, fI.length);
               } catch (IOException e) {
                  throw new IllegalArgumentException("unable to encode parameter info: " + e.getMessage());
               }

               this.digest.c(dig, 0);
               // Full blocks advance outOff and shrink len. The final block copies only the
               // remaining len bytes.
               if (len > i) {
                  System.arraycopy(dig, 0, out, outOff, i);
                  outOff += i;
                  len -= i;
               } else {
                  System.arraycopy(dig, 0, out, outOff, len);
               }

               ++counter;
            }

            // The reset comes after the loop, so the first update relies on the digest's state at
            // entry.
            this.digest.reset();
            return oBytes;
         }
      }
   }

   public s_2 getDigest() {
      return this.digest;
   }
}
