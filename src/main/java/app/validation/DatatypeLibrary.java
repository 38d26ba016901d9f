package app.validation;

import com.ctc.wstx.shaded.msv.relaxng_datatype.DatatypeException;

/**
 * Creates datatypes and datatype builders by type name.
 */
public interface DatatypeLibrary
{
    DatatypeBuilder createDatatypeBuilder( String typeURI ) throws DatatypeException;
    
    /**
     * Takes no parameters; use createDatatypeBuilder when parameters must be added.
     */
    Datatype createDatatype( String typeURI ) throws DatatypeException;
}
