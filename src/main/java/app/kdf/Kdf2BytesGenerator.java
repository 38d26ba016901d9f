/*
 * Implements a counter-mode digest KDF. Each output block is the digest of a 4-byte big-endian
 * counter, then the secret, then the IV from KDFParameters, with the counter starting at 1. init
 * must run first; generateBytes then writes whole blocks and finishes with a truncated one.
 */
package app.kdf;

import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.OutputLengthException;
import org.bouncycastle.crypto.DerivationFunction;
import org.bouncycastle.crypto.DerivationParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.params.KDFParameters;

public class Kdf2BytesGenerator implements DerivationFunction {
   private Digest digest;
   private byte[] iv;
   private byte[] sharedInfo;
   private int digestSize;

   public Kdf2BytesGenerator(Digest digest) {
      this.digest = digest;
      this.digestSize = digest.getDigestSize();
   }

   /**
    * Writes the counter big-endian into the first four bytes; for example, 258 becomes 00 00 01
    * 02.
    */
   private void writeCounter(int counter, byte[] outBuf) {
      outBuf[0] = (byte)(counter >>> 24);
      outBuf[1] = (byte)(counter >>> 16);
      outBuf[2] = (byte)(counter >>> 8);
      outBuf[3] = (byte)counter;
   }

   @Override
   public void init(DerivationParameters param) {
      if (!(param instanceof KDFParameters)) {
         throw new IllegalArgumentException("KDF parameters required for generator");
      } else {
         KDFParameters p = (KDFParameters)param;
         // getSharedSecret fills the field named sharedInfo and getIV the field named iv, and
         // every block hashes them in that order after the counter.
         this.sharedInfo = p.getSharedSecret();
         this.iv = p.getIV();
      }
   }

   @Override
   public int generateBytes(byte[] out, int outOff, int len) throws DataLengthException, IllegalArgumentException {
      int oBytes = len;
      // Written as a subtraction so that outOff + len cannot overflow int.
      if (out.length - len < outOff) {
         throw new OutputLengthException("output buffer too small");
      } else {
         byte[] dig = new byte[this.digestSize];
         byte[] C = new byte[4];
         int counter = 1;
         this.digest.reset();
         int offset;
         // With a 20-byte digest and len 50, the loop writes blocks for counters 1 and 2 at
         // offsets 0 and 20, leaving offset 40 and counter 3, and the tail copies 10 bytes of
         // block 3. With len 40 the loop covers everything and no tail runs.
         if (len > this.digestSize) {
            offset = 0;
            // one full digest block per counter value, counter starts at 1
            do {
               this.writeCounter(counter, C);
               this.digest.update(C, 0, C.length);
               this.digest.update(this.sharedInfo, 0, this.sharedInfo.length);
               this.digest.update(this.iv, 0, this.iv.length);
               this.digest.doFinal(dig, 0);
               System.arraycopy(dig, 0, out, outOff + offset, this.digestSize);
               offset += this.digestSize;
            } while (counter++ < len / this.digestSize);
         } else {
            offset = 0;
         }

         // This branch also covers len up to one digest size, using counter 1. When len is 0
         // nothing is written and 0 is returned.
         if (offset < oBytes) {
            this.writeCounter(counter, C);
            this.digest.update(C, 0, C.length);
            this.digest.update(this.sharedInfo, 0, this.sharedInfo.length);
            this.digest.update(this.iv, 0, this.iv.length);
            this.digest.doFinal(dig, 0);
            System.arraycopy(dig, 0, out, outOff + offset, oBytes - offset);
         }

         return oBytes;
      }
   }

   public Digest getDigest() {
      return this.digest;
   }
}
