/*
 * Acts as a RELAX NG datatype library and builder that ignores datatype names and parameters.
 * Every builder request returns this shared singleton, and every datatype it creates is the shaded
 * XSD string type, so any value is accepted as a plain string. The private constructor leaves
 * INSTANCE as the only object.
 */
package app.datatype;

import com.ctc.wstx.shaded.msv.relaxng_datatype.Datatype;
import com.ctc.wstx.shaded.msv.relaxng_datatype.DatatypeBuilder;
import com.ctc.wstx.shaded.msv.relaxng_datatype.DatatypeLibrary;
import com.ctc.wstx.shaded.msv.relaxng_datatype.ValidationContext;
import com.ctc.wstx.shaded.msv_core.datatype.xsd.StringType;

public class NoOpDatatypeHandler implements DatatypeLibrary, DatatypeBuilder {
    public static final NoOpDatatypeHandler INSTANCE = new NoOpDatatypeHandler();

    private NoOpDatatypeHandler() {
    }

    @Override
    public DatatypeBuilder createDatatypeBuilder(String datatypeName) {
        return this;
    }

    @Override
    public Datatype createDatatype(String str) {
        return StringType.theInstance;
    }

    @Override
    public void addParameter(String name, String value, ValidationContext context) {
    }

    @Override
    public Datatype createDatatype() {
        return StringType.theInstance;
    }
}
