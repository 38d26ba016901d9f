/*
 * A SAX XML filter that can also report whether the content passing through was valid.
 */
package torvodex;

import org.xml.sax.XMLFilter;

public interface ValidatingXmlFilter extends XMLFilter {
    boolean isValid() throws IllegalStateException;
}
