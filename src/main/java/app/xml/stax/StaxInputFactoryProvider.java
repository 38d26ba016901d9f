package app.xml.stax;

import org.codehaus.stax2.XMLOutputFactory2;

/**
 * Pluggable provider that gives access to a Stax factory implementation.
*/
public interface StaxInputFactoryProvider
{
    /**
     * Accessor for the factory object.
     *
     * @return Stax factory to pass to callers
     */
    public XMLOutputFactory2 getFactory();

    /**
     * Identifier for the implementation name.
     */
    public final static String IMPL_NAME = "org.codehaus.stax2.implName";

    /**
     * Identifier for the implementation version.
     */
    public final static String IMPL_VERSION = "org.codehaus.stax2.implVersion";
}
