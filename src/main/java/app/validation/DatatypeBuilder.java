package app.validation;

import com.ctc.wstx.shaded.msv.relaxng_datatype.DatatypeException;

/**
 * Builds a new Datatype object from a set of parameters.
 */
public interface DatatypeBuilder
{
    /**
     * Called per parameter before createDatatype and may reject a parameter by throwing.
     */
    void addParameter( String name, String value,
            ValidationContext context ) throws DatatypeException;
    
    Datatype createDatatype() throws DatatypeException;
}
