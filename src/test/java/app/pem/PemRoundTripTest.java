package app.pem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;

import org.junit.Test;

public class PemRoundTripTest {
    @Test
    public void writtenObjectReadsBackWithHeadersAndContent() throws Exception {
        byte[] content = new byte[100];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        StringWriter text = new StringWriter();
        PemWriter writer = new PemWriter(text);
        writer.writeObject(new PemObject("CERTIFICATE",
                Collections.singletonList(new PemHeader("Proc-Type", "4,CRYPT")), content));
        writer.close();

        PemObject read = new PemReader(new StringReader("junk\n" + text)).readObject();
        assertEquals("CERTIFICATE", read.getType());
        assertEquals(new PemHeader("Proc-Type", "4,CRYPT"), read.getHeaders().get(0));
        assertArrayEquals(content, read.getContent());
    }

    @Test
    public void malformedBeginLineGivesNoObject() throws Exception {
        assertNull(new PemReader(new StringReader("-----BEGIN EC-KEY-----\nAAAA\n-----END EC-KEY-----\n")).readObject());
    }
}
