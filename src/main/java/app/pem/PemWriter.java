package app.pem;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import org.bouncycastle.util.Strings;
import org.bouncycastle.util.encoders.Base64;

/**
 * A generic PEM writer.
 */
public class PemWriter extends BufferedWriter {

    /**
     * Base64 output goes out in lines of this many characters, and buf holds one line.
     */
    private static final int LINE_LENGTH = 64;
    private final int newLineLength;

    private char[] buf = new char[LINE_LENGTH];

    /**
     * Base constructor.
     *
     * @param out output stream to use.
     */
    public PemWriter(Writer out) {
        super(out);

        String newLine = Strings.lineSeparator();

        if (newLine != null) {
            newLineLength = newLine.length();
        } else {
            // If lineSeparator returns null, each newline is counted as two characters.
            newLineLength = 2;
        }
    }

    /**
     * Return the number of bytes or characters required to contain the
     * passed in object if it is PEM encoded. <b>Note:</b> this does not
     * stream the data.
     *
     * @param obj pem object to be output
     * @return an estimate of the number of bytes
     */
    public int computeOutputSize(PemObject obj) {
        // BEGIN and END boundaries.
        int size = (obj.getType().length() + 10 + newLineLength) * 2 + 10;

        // headers
        if (!obj.getHeaders().isEmpty()) {
            // Each header adds its name, ": " and value plus a newline.
            for (Iterator it = obj.getHeaders().iterator(); it.hasNext(); ) {
                PemHeader hdr = (PemHeader) it.next();

                // A header with a null name or value throws NullPointerException here.
                size += hdr.getName().length()
                        + SEPARATOR.length()
                        + hdr.getValue().length()
                        + newLineLength;
            }

            // One more newline for the blank line writeObject emits after the headers.
            size += newLineLength;
        }

        // base64 encoding
        int dataLength = ((obj.getContent().length + 2) / 3) * 4;

        // Example: 100 content bytes give (102 / 3) * 4 = 136 characters in 3 lines, so 3 newlines
        // are added.
        size += dataLength
                + (((dataLength + LINE_LENGTH - 1) / LINE_LENGTH) * newLineLength);

        return size;
    }

    /**
     * Write out the passed in PEM object as a stream only containing base64
     * encoded octets.
     *
     * @param objGen - generator of the pem object to be output
     * @throws IOException on a write error
     */
    public void writeObject(PemObjectGenerator objGen)
            throws IOException {
        PemObject obj = objGen.generate();

        writeHeader(obj.getType());

        // With no headers, no blank line is written and the body follows BEGIN directly.
        if (!obj.getHeaders().isEmpty()) {
            for (Iterator it = obj.getHeaders().iterator(); it.hasNext(); ) {
                PemHeader hdr = (PemHeader) it.next();

                this.write(hdr.getName());
                this.write(SEPARATOR);
                this.write(hdr.getValue());
                this.newLine();
            }

            // The blank line separates the headers from the Base64 body.
            this.newLine();
        }

        writeEncoded(obj.getContent());
        writeFooter(obj.getType());
    }

    private void writeEncoded(byte[] bytes)
            throws IOException {
        // The encoding is ASCII, so each byte casts to one char below.
        bytes = Base64.encode(bytes);

        // Example: 100 encoded characters become lines of 64 and 36. Empty content writes no body
        // lines, so END follows BEGIN or the headers directly.
        for (int i = 0; i < bytes.length; i += buf.length) {
            int index = 0;

            // Stops at a full line or at the end of the data. Only index characters are written,
            // so leftovers from the previous line never appear.
            while (index != buf.length) {
                if ((i + index) >= bytes.length) {
                    break;
                }
                buf[index] = (char) bytes[i + index];
                index++;
            }

            this.write(buf, 0, index);
            this.newLine();
        }
    }

    private void writeHeader(String type)
            throws IOException {
        this.write(BEGIN + type + TRAILER);
        this.newLine();
    }

    private void writeFooter(String type)
            throws IOException {
        this.write(END + type + TRAILER);
        this.newLine();
    }

    /**
     * These match the markers PemReader looks for, so its output reads back.
     */
    private static final String SEPARATOR = ": ";
    private static final String BEGIN = "-----BEGIN ";
    private static final String END = "-----END ";
    private static final String TRAILER = "-----";
}
