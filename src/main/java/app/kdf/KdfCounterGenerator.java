/*
 * Derives key bytes block by block. Each block hashes the shared secret followed by a DER
 * structure carrying the algorithm OID, the block counter, optional extra info and the key size.
 * init copies these values from KdfAlgorithmParameters, and generateBytes restarts the counter at
 * 1 on every call.
 */
package app.kdf;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.OutputLengthException;
import org.bouncycastle.crypto.DerivationFunction;
import org.bouncycastle.crypto.DerivationParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.util.Pack;

public class KdfCounterGenerator implements DerivationFunction {
   private final Digest digest;
   private ASN1ObjectIdentifier algorithm;
   private int keySize;
   private byte[] sharedSecret;
   private byte[] extraInfo;

   public KdfCounterGenerator(Digest digest) {
      this.digest = digest;
   }

   @Override
   public void init(DerivationParameters param) {
      // A different parameter type fails here with a ClassCastException.
      KdfAlgorithmParameters kParam = (KdfAlgorithmParameters)param;
      this.algorithm = kParam.getAlgorithm();
      this.keySize = kParam.getKeySize();
      this.sharedSecret = kParam.getSharedSecret();
      this.extraInfo = kParam.getExtraInfo();
   }

   @Override
   public int generateBytes(byte[] out, int outOff, int len) throws DataLengthException, IllegalArgumentException {
      // oBytes keeps the requested length because len and outOff advance as blocks are written.
      int oBytes = len;
      if (out.length - len < outOff) {
         throw new OutputLengthException("output buffer too small");
      } else {
         int totalLen = len;
         int digestSize = this.digest.getDigestSize();
         if ((long)len > 8589934591L) {
            throw new IllegalArgumentException("Output length too large");
         } else {
            // Ceiling division is done in long so a len near Integer.MAX_VALUE cannot overflow;
            // with a 32-byte digest and len 50, (50 + 31) / 32 gives 2 blocks.
            int cThreshold = (int)(((long)totalLen + (long)digestSize - 1L) / (long)digestSize);
            byte[] dig = new byte[this.digest.getDigestSize()];
            int counter = 1;

            for(int block = 0; block < cThreshold; ++block) {
               this.digest.update(this.sharedSecret, 0, this.sharedSecret.length);
               // Encodes SEQUENCE { SEQUENCE { algorithm, OCTET STRING(counter) }, [0] EXPLICIT
               // OCTET STRING(extraInfo) when present, [2] EXPLICIT OCTET STRING(keySize) }, with
               // the counter and key size as four big-endian bytes.
               ASN1EncodableVector v = new ASN1EncodableVector();
               ASN1EncodableVector v2 = new ASN1EncodableVector();
               v2.add(this.algorithm);
               v2.add(new DEROctetString(Pack.intToBigEndian(counter)));
               v.add(new DERSequence(v2));
               if (this.extraInfo != null) {
                  v.add(new DERTaggedObject(true, 0, new DEROctetString(this.extraInfo)));
               }

               v.add(new DERTaggedObject(true, 2, new DEROctetString(Pack.intToBigEndian(this.keySize))));

               try {
                  byte[] encoded = (new DERSequence(v)).getEncoded("DER");
                  this.digest.update(encoded, 0, encoded.length);
               } catch (IOException e) {
                  throw new IllegalArgumentException("unable to encode parameter info: " + e.getMessage());
               }

               this.digest.doFinal(dig, 0);
               // Full blocks are copied whole and the position advances, while the last block is
               // cut to what remains; for len 50 this copies 32 bytes, then 18.
               if (len > digestSize) {
                  System.arraycopy(dig, 0, out, outOff, digestSize);
                  outOff += digestSize;
                  len -= digestSize;
               } else {
                  System.arraycopy(dig, 0, out, outOff, len);
               }

               ++counter;
            }

            // Leaves the digest empty for the next call; with len 0 no block runs and 0 is
            // returned.
            this.digest.reset();
            return oBytes;
         }
      }
   }

   public Digest getDigest() {
      return this.digest;
   }
}
