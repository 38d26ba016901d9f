package crypto.winternitz;

import org.bouncycastle.crypto.Digest;

public class CounterMixer
{
    private Digest digest;

    // Constructor
    public CounterMixer(Digest digest)
    {
        this.digest = digest;
    }

    // Private method to add bytes with carry
    private void addWithCarry(byte[] a, byte[] b)
    {
        byte carry = 0;
        for (int i = 0; i < a.length; i++) {
            // This is a little-endian add: index 0 is least significant, and a carry out of the
            // last byte is dropped. b must be at least as long as a.
            int sum = (a[i] & 0xFF) + (b[i] & 0xFF) + carry;
            a[i] = (byte) sum;
            carry = (byte) (sum >> 8);
        }
    }

    // Private method to increment the byte array by 1
    private void increment(byte[] a)
    {
        byte carry = 1;
        for (int i = 0; i < a.length; i++) {
            // Example: {0xFF, 0x01} becomes {0x00, 0x02}.
            int sum = (a[i] & 0xFF) + carry;
            a[i] = (byte) sum;
            carry = (byte) (sum >> 8);
        }
    }

    // Returns the digest of the input and advances the input in place
    public byte[] mix(byte[] input)
    {
        byte[] result = new byte[input.length];

        // Update the digest with the input
        digest.update(input, 0, input.length);

        // Compute the digest of the input
        byte[] inputDigest = new byte[digest.getDigestSize()];
        // doFinal resets the digest, so each call hashes only this input.
        digest.doFinal(inputDigest, 0);

        // Add with carry
        addWithCarry(input, inputDigest);

        // Increment the input array
        increment(input);

        // Returns the hash of the input as it was before advancing; input now holds input + hash +
        // 1.
        return inputDigest;
    }
}
