package app.validation;

import com.ctc.wstx.shaded.msv.relaxng_datatype.DatatypeException;

/**
 * Incremental validator used to check the validity
 * of an element by incremental inputs of string.
 */
public interface IncrementalValidator
{
    /**
     * Reads len chars starting at offset; text may arrive over several calls before finish.
     */
    public void feed( char[] buf, int offset, int len );
    
    boolean isValid();
    
    void finish() throws DatatypeException;
}
