/*
 * Declares a Checker Framework qualifier with no supertypes. It is marked invisible and kept only
 * in source, and its empty target list lets it apply nowhere.
 */
package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.checkerframework.framework.qual.InvisibleQualifier;
import org.checkerframework.framework.qual.SubtypeOf;

@Target({/*NOTHING*/})
@Documented
@InvisibleQualifier
@SubtypeOf({})
@Retention(RetentionPolicy.SOURCE)
public @interface DslMarker {}
