package app.meta;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.SinceKotlin;

/**
 * The empty Java target means no Java declaration can carry it. Source retention drops it after
 * compiling.
 */
@Target({})
@r4.f_2(allowedTargets = r4.b_2.FILE)
@Documented
@Retention(RetentionPolicy.SOURCE)
@r4.e_2(r4.a_2.SOURCE)
@r4.c_2
@SinceKotlin(version = "1.2")
public @interface FileNameAnnotation {
    // Required value, since there is no default.
    String name();
}
