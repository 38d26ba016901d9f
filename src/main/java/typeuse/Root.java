package typeuse;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import qualifiers.DefaultInHierarchy;
import qualifiers.Supertypes;

// Top of the hierarchy and its default qualifier
@Documented
@Retention (RetentionPolicy.RUNTIME)
@Target ({})
@Supertypes ({})
@DefaultInHierarchy
public @interface Root {
}
