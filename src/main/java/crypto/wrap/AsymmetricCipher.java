package crypto.wrap;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.CipherParameters;

/**
 * base interface for a wrapper capable of encrypting/decrypting using the
 * parameters supplied to init().
 */
public interface AsymmetricCipher {
    /**
     * initialise the cipher.
     *
     * @param forEncryption true if we are encrypting, false otherwise.
     * @param param         the necessary key parameters.
     */
    public void init(boolean forEncryption, CipherParameters param);

    /**
     * Process a single block.
     *
     * @param in the input array.
     * @return the resulting array.
     */
    public byte[] processBlock(byte[] in);

    /**
     * Process a single block, failing on invalid cipher text.
     *
     * @param in the input array.
     * @return the resulting array.
     */
    public byte[] processBlockThrowing(byte[] in) throws InvalidCipherTextException;
}
