package typeuse;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.checkerframework.framework.qual.DefaultQualifierInHierarchy;
import org.checkerframework.framework.qual.SubtypeOf;

// Top of the hierarchy and its default qualifier
@Documented
@Retention (RetentionPolicy.RUNTIME)
@Target ({})
@SubtypeOf ({})
@DefaultQualifierInHierarchy
public @interface Root {
}
