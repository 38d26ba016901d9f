/*
 * Output stream that collects bytes in a fixed buffer, 4096 bytes by default, and passes them to
 * the wrapped stream in blocks. After each flush the buffer is wiped to zeros. close flushes first
 * and closes the wrapped stream even if the flush throws.
 */
package streams;

import java.io.IOException;
import java.io.OutputStream;

public class BufferedOutput extends OutputStream {
  private int count;
  private final OutputStream out;
  private final byte[] buffer;

  public BufferedOutput(OutputStream out) {
    this.out = out;
    this.buffer = new byte[4096];
  }

  public BufferedOutput(OutputStream out, int size) {
    this.out = out;
    this.buffer = new byte[size];
  }

  @Override
  public void close() throws IOException {
    try {
      flush();
    } finally {
      out.close();
    }
  }

  @Override
  public void flush() throws IOException {
    this.out.write(buffer, 0, count);
    count = 0;
    // Zeroing the buffer leaves no copy of written data behind in it between flushes.
    org.bouncycastle.util.Arrays.fill(buffer, (byte) 0);
  }

  @Override
  public void write(int oneByte) throws IOException {
    // Flushes as soon as the buffer fills, so count stays below the buffer length between calls.
    buffer[count++] = (byte) oneByte;
    if (count == buffer.length) {
      flush();
    }
  }

  @Override
  public void write(byte[] buf, int off, int len) throws IOException {
    // When the data fills the rest of the buffer, the buffer is topped up and flushed, whole
    // buffer-sized blocks go straight to the wrapped stream, and the remainder is buffered.
    // Example with a 4096-byte buffer holding 96 bytes and len 10000: 4000 bytes are copied and
    // flushed, 4096 are written directly, and 1904 stay buffered.
    if (len >= buffer.length-count) {
      int avail = buffer.length - count;
      System.arraycopy(buf, off, buffer, count, avail);
      count += avail;
      flush();

      off += avail;
      len -= avail;

      while (len >= buffer.length) {
        out.write(buf, off, buffer.length);

        off += buffer.length;
        len -= buffer.length;
      }

      if (len <= 0) {
        return;
      }
    }
    // Also reached when the data fits without filling the buffer; then the whole slice is only
    // copied.
    System.arraycopy(buf, off, buffer, count, len);
    count += len;
  }
}
