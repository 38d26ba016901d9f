/*
 * Each call goes to the first stream and then the second with the same arguments. If the first
 * stream throws, the call ends before the second stream is touched.
 */
package streams;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that writes, flushes and closes two underlying output streams together.
 */
public class TeeOutputStream extends OutputStream {
  private OutputStream first;

  private OutputStream second;

  public TeeOutputStream(OutputStream first, OutputStream second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public void close() throws IOException {
    this.first.close();
    this.second.close();
  }

  @Override
  public void flush() throws IOException {
    this.first.flush();
    this.second.flush();
  }

  @Override
  public void write(int b) throws IOException {
    this.first.write(b);
    this.second.write(b);
  }

  @Override
  public void write(byte[] b) throws IOException {
    // Each stream receives the whole array through its own write(byte[]).
    this.first.write(b);
    this.second.write(b);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    this.first.write(b, off, len);
    this.second.write(b, off, len);
  }
}
