/*
 * The contract for one datatype. An implementation checks a string against the type with a
 * ValidationContext, either as a boolean or by throwing DatatypeException. It also turns literals
 * into value objects, compares and hashes those values, and validates text fed in pieces through
 * an IncrementalValidator.
 */
package app.validation;

import com.ctc.wstx.shaded.msv.relaxng_datatype.DatatypeException;

/**
 * Implements a particular datatype.
 */
public interface Datatype
{
    boolean isValid( String value, ValidationContext context );
    
    void checkValid( String literal, ValidationContext context ) throws DatatypeException;
    
    boolean sameValue( Object value1, Object value2 );
    
    int valueHashCode( Object value );
    
    IncrementalValidator createIncrementalValidator( ValidationContext context );
    
    Object createValue( String literal, ValidationContext context );
    
    /**
     * Interface fields are implicitly public static final, so these four values, 0 through 3, are
     * constants shared by every implementation.
     */
    static int ID_TYPE_NONE   = 0;
    static int ID_TYPE_ID     = 1;
    static int ID_TYPE_IDREF  = 2;
    static int ID_TYPE_IDREFS = 3;
    
    int getIdType();
    
    boolean isContextDependent();
}
