/*
 * Marker annotation for types, fields, methods and constructors, itself carrying MetaMarker. It
 * has no @Retention, so it defaults to class retention and runtime reflection cannot see it.
 */
package app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

import app.meta.MetaMarker;

@Target({
        ElementType.TYPE,
        ElementType.FIELD,
        ElementType.METHOD,
        ElementType.CONSTRUCTOR
})
@MetaMarker
public @interface AppMarker {
}
