package app.validation;

/**
 * Information necessary for evaluating the validity of a string
 * based on the context.
 */
public interface ValidationContext
{
    /**
     * Lets context-dependent datatypes resolve prefixes, the base URI and notations.
     */
    String getBaseUri();
    
    boolean isNamespaceBound( String prefix );
    
    String resolveNamespaceUri( String prefix );
    
    boolean isNotationDeclared( String name );
}
