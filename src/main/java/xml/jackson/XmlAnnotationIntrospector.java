package xml.jackson;

import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.introspect.E_2;
import com.fasterxml.jackson.databind.introspect.b_2;
import com.fasterxml.jackson.databind.type.p_2;
import com.fasterxml.jackson.dataformat.xml.e_2;

/**
 * Introspector whose XML-specific lookups all return {@code null}.
 */
@Deprecated
public class XmlAnnotationIntrospector extends E_2
    implements e_2
{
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
    public XmlAnnotationIntrospector(p_2 typeFactory) {
    }

    /**
     * All four lookups return null, giving no answer for any annotated member. Both constructors
     * keep no state, and the type factory passed to the second one is discarded.
     */
    @Override
    public String a(MapperConfig<?> config,
                           b_2 ann) {
        return null;
    }

    @Override
    public Boolean b(MapperConfig<?> config, b_2 ann) {
        return null;
    }

    @Override
    public Boolean c(MapperConfig<?> config, b_2 ann) {
        return null;
    }        

    @Override
    public Boolean d(MapperConfig<?> config, b_2 ann) {
        return null;
    }
}
