package streams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.util.io.StreamOverflowException;

/**
 * This class provides {@link InputStream} and {@link OutputStream} utility methods.
 */
public final class Streams
{
    /**
     * Chunk size for the read loops in drain, copy and copyLimited. Each call allocates its own
     * buffer.
     */
    private static int BUFFER_SIZE = 4 * 1024;

    /**
     * Read and discard the full contents of the {@link InputStream} passed in.
     *
     * @param in the input stream to read.
     * @throws IOException if the input cannot be read.
     */
    public static void drain(InputStream in)
            throws IOException
    {
        byte[] bs = new byte[BUFFER_SIZE];

        // Only a negative read result (end of stream) ends the loop. A zero-length read keeps
        // looping.
        while (in.read(bs, 0, bs.length) >= 0)
        {
            // Do nothing
        }
    }

    /**
     * Write the full contents of the {@link InputStream} passed in to the {@link OutputStream}.
     *
     * @param in the input stream to read.
     * @param out the output stream to write to.
     * @throws IOException if the input cannot be read, or the output written.
     */
    public static void copy(InputStream in, OutputStream out)
            throws IOException
    {
        byte[] bs = new byte[BUFFER_SIZE];
        int numRead;
        // Writes exactly numRead bytes, so a short read never passes stale buffer contents to out.
        while ((numRead = in.read(bs, 0, bs.length)) >= 0)
        {
            out.write(bs, 0, numRead);
        }
    }

    /**
     * Write up to limit bytes from the InputStream to the OutputStream.
     *
     * @param in the input stream to read.
     * @param limit the maximum number of bytes allowed to be read.
     * @param out the output stream to write to.
     * @return the total number of bytes transferred.
     * @throws IOException if the input cannot be read, or the output written, or the limit is reached.
     */
    public static long copyLimited(InputStream in, long limit, OutputStream out)
            throws IOException
    {
        byte[] bs = new byte[BUFFER_SIZE];
        long total = 0;
        int numRead;
        while ((numRead = in.read(bs, 0, bs.length)) >= 0)
        {
            // The check runs before adding, and comparing limit - total avoids overflowing total +
            // numRead. Earlier chunks are already written when it throws. Example with limit 10000
            // and 4096-byte reads: the third read fails because 1808 < 4096, leaving 8192 bytes in
            // out. A stream of exactly limit bytes succeeds.
            if ((limit - total) < numRead)
            {
                throw new StreamOverflowException("Data Overflow");
            }
            total += numRead;
            out.write(bs, 0, numRead);
        }
        return total;
    }

    /**
     * Write the full contents of the {@link InputStream} passed in to a byte array.
     *
     * @param in the input stream to read.
     * @return a byte array representing the contents of InputStream.
     * @throws IOException if the input cannot be read.
     */
    public static byte[] readAllBytes(InputStream in)
            throws IOException
    {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();

        copy(in, bOut);

        return bOut.toByteArray();
    }

    /**
     * Write up to limit bytes from the InputStream to a byte array.
     *
     * @param in the input stream to read.
     * @param limit the maximum number of bytes allowed to be read.
     * @return a byte array representing the contents of the InputStream up to the limit.
     * @throws IOException if the input cannot be read, or the limit is reached.
     */
    public static byte[] readBytesLimited(InputStream in, int limit)
            throws IOException
    {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();

        // On overflow the exception propagates, and no partial array is returned.
        copyLimited(in, limit, bOut);

        return bOut.toByteArray();
    }

    /**
     * Fill the buffer with bytes read from the stream.
     *
     * @param inStream stream to be read from.
     * @param buf  buffer to be read into.
     * @return  number of bytes actually read.
     * @throws IOException if there is a problem reading the stream.
     */
    public static int readInto(InputStream inStream, byte[] buf)
            throws IOException
    {
        // Returns less than buf.length when the stream ends first.
        return readFully(inStream, buf, 0, buf.length);
    }

    /**
     * Read enough bytes to fill the given buffer.
     *
     * @param inStream stream to be read from.
     * @param buf buffer to be read into.
     * @param off the offset in the buffer to start filling at.
     * @param len the length of buffer space available.
     * @return  the number of bytes actually read into buf.
     * @throws IOException if there is a problem reading the stream.
     */
    public static int readFully(InputStream inStream, byte[] buf, int off, int len)
            throws IOException
    {
        int totalRead = 0;

        // Repeats reads until len bytes arrive or the stream ends, so a short result always means
        // end of stream. len 0 reads nothing and returns 0.
        while (totalRead < len)
        {
            // Offset and length move by totalRead, so each read appends after the previous one.
            int numRead = inStream.read(buf, off + totalRead, len - totalRead);

            if (numRead < 0)
            {
                break;
            }

            totalRead += numRead;
        }

        return totalRead;
    }

    /**
     * Write the full contents of the buffer in {@link ByteArrayOutputStream} passed in to the {@link OutputStream}.
     *
     * @param bufOut the output buffer to read.
     * @param out the output stream to write to.
     * @throws IOException if the output cannot be written.
     */
    public static void writeBytes(ByteArrayOutputStream bufOut, OutputStream out) throws IOException {
        // Writes the whole current contents of bufOut without resetting it.
        bufOut.writeTo(out);
    }
}
