package app.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.SinceKotlin;

/**
 * Source retention: it never reaches the class file, so reflection cannot see it. Types only.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
@r4.f_2(allowedTargets = r4.b_2.CLASS)
@r4.e_2(r4.a_2.SOURCE)
@SinceKotlin(version = "1.6")
public @interface SourceOnlyTypeMarker {
}
