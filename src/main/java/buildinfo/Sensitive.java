package buildinfo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

import inject.BindingQualifier;

@Target ({ElementType.PARAMETER, ElementType.METHOD, ElementType.FIELD})
@BindingQualifier
public @interface Sensitive {
}
