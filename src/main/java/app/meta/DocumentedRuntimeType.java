package app.meta;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.SinceKotlin;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@r4.f_2(allowedTargets = r4.b_2.CLASS)
@Documented
@r4.e_2(r4.a_2.RUNTIME)
@r4.c_2
@SinceKotlin(version = "1.5")
public @interface DocumentedRuntimeType {
}
