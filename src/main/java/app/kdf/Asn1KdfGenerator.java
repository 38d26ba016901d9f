/*
 * Derives key bytes from a shared secret by wrapping a KDF2 generator and passing it DER-encoded
 * algorithm information as its shared info. init copies the algorithm OID, key size and secret
 * from KdfAlgorithmParameters, so it must run first. Each generateBytes call then encodes those
 * values and re-initialises the inner generator before delegating to it.
 */
package app.kdf;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.generators.KDF2BytesGenerator;
import org.bouncycastle.crypto.params.KDFParameters;
import org.bouncycastle.crypto.DerivationParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.DigestDerivationFunction;
import org.bouncycastle.util.Pack;

public class Asn1KdfGenerator implements DigestDerivationFunction {
   private ASN1ObjectIdentifier algorithm;
   private int keySize;
   private byte[] sharedSecret;
   private DigestDerivationFunction generator;

   /**
    * All derivation is delegated to a KDF2BytesGenerator built on this digest.
    */
   public Asn1KdfGenerator(Digest digest) {
      this.generator = new KDF2BytesGenerator(digest);
   }

   @Override
   public void init(DerivationParameters param) {
      // Any other parameter type fails here with a ClassCastException, not an
      // IllegalArgumentException.
      KdfAlgorithmParameters kParam = (KdfAlgorithmParameters)param;
      this.algorithm = kParam.getAlgorithm();
      this.keySize = kParam.getKeySize();
      this.sharedSecret = kParam.getSharedSecret();
   }

   @Override
   public int generateBytes(byte[] out, int outOff, int len) throws DataLengthException, IllegalArgumentException {
      if (outOff + len > out.length) {
         throw new DataLengthException("output buffer too small");
      } else {
         // Builds SEQUENCE { AlgorithmIdentifier(algorithm, NULL), [2] EXPLICIT OCTET STRING(key
         // size) }, where the key size is four big-endian bytes; for example, 256 encodes as 00 00
         // 01 00.
         ASN1EncodableVector v = new ASN1EncodableVector();
         v.add(new org.bouncycastle.asn1.x509.AlgorithmIdentifier(this.algorithm, DERNull.INSTANCE));
         v.add(new DERTaggedObject(true, 2, new DEROctetString(Pack.intToBigEndian(this.keySize))));

         try {
            // The inner generator is re-initialised on every call, so repeated calls with
            // unchanged fields feed it the same secret and shared info.
            this.generator.init(new KDFParameters(this.sharedSecret, (new DERSequence(v)).getEncoded("DER")));
         } catch (IOException e) {
            throw new IllegalArgumentException("unable to initialise kdf: " + e.getMessage());
         }

         return this.generator.generateBytes(out, outOff, len);
      }
   }

   @Override
   public Digest getDigest() {
      return this.generator.getDigest();
   }
}
