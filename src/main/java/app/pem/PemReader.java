package app.pem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.util.encoders.Base64;

/**
 * A class for reading PEM objects from a stream.
 */
public class PemReader extends BufferedReader {

    private static final String BEGIN_PREFIX = "-----BEGIN ";
    private static final String END_PREFIX = "-----END ";

    /**
     * Base constructor.
     *
     * @param reader the reader to wrap.
     */
    public PemReader(Reader reader) {
        super(reader);
    }

    /**
     * Read the body of a PEM object with type type.
     *
     * @param type the type of object we are looking for.
     * @return the PEM object read.
     */
    private PemObject readObjectBody(String type) throws IOException {
        // Any line that contains this text ends the body. Example: type CERTIFICATE matches
        // "-----END CERTIFICATE-----".
        String endMarker = END_PREFIX + type;
        StringBuffer contentBuf = new StringBuffer();
        List headers = new ArrayList();

        String line;
        while (true) {
            line = readLine();
            if (line == null) {
                break;
            }
            // Any line with a colon is taken as a header and split at the first colon. The name
            // keeps its spaces and the value is trimmed.
            if (line.indexOf(':') >= 0) {
                int p = line.indexOf(':');
                String hdr = line.substring(0, p);
                String value = line.substring(p + 1).trim();

                headers.add(new PemHeader(hdr, value));
                continue;
            }
            if (line.indexOf(endMarker) != -1) {
                break;
            }

            // Body lines are trimmed and joined with no separator, then decoded by one Base64
            // call.
            contentBuf.append(line.trim());
        }

        // Input ending before the end marker is an error, not a null result.
        if (line == null) {
            throw new IOException(endMarker + " not found");
        }

        return new PemObject(type, headers, Base64.decode(contentBuf.toString()));
    }

    /**
     * Read the next PEM object from the stream we wrapped.
     *
     * @return a PEM object, or null if the first BEGIN line is missing or malformed.
     * @throws IOException in case of a parse error.
     */
    public PemObject readObject() throws IOException {
        String line;
        // Lines before the first BEGIN line are skipped. End of input returns null.
        do {
            line = readLine();
        } while (line != null && !line.startsWith(BEGIN_PREFIX));

        if (line != null) {
            line = line.substring(BEGIN_PREFIX.length());
            int index = line.indexOf('-');

            // The rest must be the type followed by exactly five dashes, with no dash at position
            // 0. "RSA KEY-----" gives index 7, length 12, 12 - 7 = 5, so it passes. "EC-KEY-----"
            // gives 11 - 2 = 9, so it returns null.
            if (index > 0 && line.endsWith("-----") && line.length() - index == 5) {
                String type = line.substring(0, index);

                return readObjectBody(type);
            }
        }

        return null;
    }
}
