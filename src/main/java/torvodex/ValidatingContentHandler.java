/*
 * A SAX content handler that can also report whether the handled content was valid.
 */
package torvodex;

import org.xml.sax.ContentHandler;

public interface ValidatingContentHandler extends ContentHandler {
    boolean isValid() throws IllegalStateException;
}
