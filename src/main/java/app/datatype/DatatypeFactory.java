/*
 * Adds value conversion to the validation Datatype: parsing a string into a value object under a
 * validation context, serializing a value back to a string, and reporting the value's class.
 */
package app.datatype;

import com.ctc.wstx.shaded.msv_core.datatype.SerializationContext;

import app.validation.Datatype;
import app.validation.ValidationContext;

public interface DatatypeFactory extends Datatype {
    Object createValueObject(String str, ValidationContext vc);

    String serializeValue(Object obj, SerializationContext context) throws IllegalArgumentException;

    Class getValueClass();
}
