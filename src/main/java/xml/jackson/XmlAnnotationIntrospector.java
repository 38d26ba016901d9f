/*
 * Supplies a deprecated Jackson introspector that inherits its general no-op answers from
 * NopAnnotationIntrospector. It overrides the four lookups of the dataformat
 * XmlAnnotationIntrospector interface so that none of them supplies a namespace or an attribute,
 * CDATA or text choice. Both constructors ignore their arguments and keep no state. The interface
 * is written fully qualified because it has the same simple name as this class.
 */
package xml.jackson;

import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.NopAnnotationIntrospector;
import com.fasterxml.jackson.databind.type.TypeFactory;

/**
 * Introspector whose XML-specific lookups all return {@code null}.
 */
@Deprecated
public class XmlAnnotationIntrospector extends NopAnnotationIntrospector
    implements com.fasterxml.jackson.dataformat.xml.XmlAnnotationIntrospector
{
    /**
     * Needed because Jackson's AnnotationIntrospector base is Serializable; a fixed value keeps
     * serialized instances compatible while this class changes.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * @deprecated Does nothing.
     */
    @Deprecated
    public XmlAnnotationIntrospector() {
    }

    /**
     * @deprecated Does nothing.
     */    
    public XmlAnnotationIntrospector(TypeFactory typeFactory) {
    }

    @Override
    public String findNamespace(MapperConfig<?> config,
                           Annotated ann) {
        return null;
    }

    @Override
    public Boolean isOutputAsAttribute(MapperConfig<?> config, Annotated ann) {
        return null;
    }

    @Override
    public Boolean isOutputAsCData(MapperConfig<?> config, Annotated ann) {
        return null;
    }        

    @Override
    public Boolean isOutputAsText(MapperConfig<?> config, Annotated ann) {
        return null;
    }
}
