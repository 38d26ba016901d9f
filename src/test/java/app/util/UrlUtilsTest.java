package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class UrlUtilsTest {
    @Test
    public void addressWithoutSchemeBecomesHttps() {
        assertEquals("https://host.example:8443", UrlUtils.toUrl("host.example:8443").toString());
    }

    @Test
    public void otherSchemesMisplacedSchemesAndBadPortsAreRefused() {
        for (String bad : new String[]{"ftp://host", "host/?next=http://other", "http://host:70000"}) {
            try {
                UrlUtils.toUrl(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
