package crypto.wrap;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.pqc.crypto.MessageSigner;

/**
 * init selects signing or verification, and verifySignature takes the whole message with the
 * signature.
 */
public interface Signer extends MessageSigner {
    /**
     * Initialise the signer for signing or verification.
     *
     * @param forSigning true if for signing, false otherwise
     * @param param      necessary parameters.
     */
    public void init(boolean forSigning, CipherParameters param);

    public byte[] update(byte[] input);

    /**
     * Return true if the signature is valid for the message.
     */
    public boolean verifySignature(byte[] message, byte[] signature);
}
