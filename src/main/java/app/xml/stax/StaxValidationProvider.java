package app.xml.stax;

import org.codehaus.stax2.validation.XMLValidationSchemaFactory;

/**
 * Pluggable provider that gives access to a schema validation
 * implementation.
 */
public interface StaxValidationProvider
{
    /**
     * Accessor used to access schema validation parts of the schema
     * implementation.
     * 
     * @return Validation component of the underlying schema implementation
     */
    public XMLValidationSchemaFactory getValidator();

    /**
     * Schema type for schema instance(s) provided by this provider.
     */
    public String getSchemaType();

    /**
     * Identifier for the implementation name.
     */
    public final static String IMPL_NAME = "org.codehaus.stax2.implName";

    /**
     * Identifier for the implementation version.
     */
    public final static String IMPL_VERSION = "org.codehaus.stax2.implVersion";


    /**
     * Identifier for the type of schema implementation that this provider
     * uses.
     */
    public final static String SCHEMA_TYPE = "org.codehaus.stax2.validation.schemaType";
}
