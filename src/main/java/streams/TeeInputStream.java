/*
 * Input stream that copies every byte read from the source into a tap output stream, so the tap
 * receives exactly the data consumed, in order. close closes both streams, source first.
 */
package streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TeeInputStream extends InputStream {
  private final InputStream source;
  private final OutputStream tap;

  public TeeInputStream(InputStream source, OutputStream tap) {
    this.source = source;
    this.tap = tap;
  }

  /**
   * @return the tapped output stream
   */
  public OutputStream getTap() {
    return tap;
  }

  @Override
  public int available() throws IOException {
    return this.source.available();
  }

  @Override
  public void close() throws IOException{
    this.source.close();
    this.tap.close();
  }

  @Override
  public int read() throws IOException {
    int b = this.source.read();
    // End of stream (-1) is not written to the tap.
    if (b >= 0) {
      this.tap.write(b);
    }
    return b;
  }

  @Override
  public int read(byte[] b) throws IOException{
    // Routes through the three-argument read so each byte is tapped once.
    return this.read(b, 0, b.length);
  }

  @Override
  public int read(byte[] buf, int off, int len) throws IOException{
    int l = this.source.read(buf, off, len);
    // Only a positive count is copied; a read of 0, or -1 at end of stream, leaves the tap
    // untouched.
    if (l > 0) {
      tap.write(buf, off, l);
    }
    return l;
  }
}
