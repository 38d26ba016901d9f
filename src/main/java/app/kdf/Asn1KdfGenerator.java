package app.kdf;

import java.io.IOException;

import org.bouncycastle.asn1.g_2;
import org.bouncycastle.asn1.k0_2;
import org.bouncycastle.asn1.n0_2;
import org.bouncycastle.asn1.q_2;
import org.bouncycastle.asn1.r0_2;
import org.bouncycastle.asn1.y0_2;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.generators.z_2;
import org.bouncycastle.crypto.params.l0_2;
import org.bouncycastle.crypto.r_2;
import org.bouncycastle.crypto.s_2;
import org.bouncycastle.crypto.t_2;
import org.bouncycastle.util.l_2;

public class Asn1KdfGenerator implements t_2 {
   private q_2 algorithm;
   private int keySize;
   private byte[] sharedSecret;
   private t_2 generator;

   /**
    * All derivation is delegated to a z_2 built on this digest.
    */
   public Asn1KdfGenerator(s_2 digest) {
      this.generator = new z_2(digest);
   }

   @Override
   public void a(r_2 param) {
      // The cast throws ClassCastException for any other parameter type. extraInfo is never read
      // here.
      KdfAlgorithmParameters kParam = (KdfAlgorithmParameters)param;
      this.algorithm = kParam.getAlgorithm();
      this.keySize = kParam.getKeySize();
      this.sharedSecret = kParam.getSharedSecret();
   }

   @Override
   public int b(byte[] out, int outOff, int len) throws DataLengthException, IllegalArgumentException {
      // Checked before any encoding, so a short buffer fails without touching the generator.
      if (outOff + len > out.length) {
         throw new DataLengthException("output buffer too small");
      } else {
         // The info is rebuilt and the generator re-initialised on every call. Repeated calls with
         // the same parameters therefore give the same bytes.
         g_2 v = new g_2();
         v.a(new org.bouncycastle.asn1.x509.b_2(this.algorithm, k0_2.b));
         // keySize is encoded into the info, so different key sizes derive unrelated output.
         v.a(new y0_2(true, 2, new n0_2(l_2.h(this.keySize))));

         try {
            this.generator.a(new l0_2(this.sharedSecret, (new r0_2(v)).n("DER")));
         } catch (IOException e) {
            // Encoding failures surface as IllegalArgumentException, matching the declared
            // exceptions.
            throw new IllegalArgumentException("unable to initialise kdf: " + e.getMessage());
         }

         return this.generator.b(out, outOff, len);
      }
   }

   @Override
   public s_2 c() {
      return this.generator.c();
   }
}
