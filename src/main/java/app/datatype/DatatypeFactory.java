package app.datatype;

import app.validation.Datatype;
import app.validation.ValidationContext;

/**
 * Adds value conversion to Datatype: text to object, and object back to text.
 */
public interface DatatypeFactory extends Datatype {
    Object createValueObject(String str, ValidationContext vc);

    String serializeValue(Object obj, AccountInfo accountInfo) throws IllegalArgumentException;

    Class getValueClass();
}
