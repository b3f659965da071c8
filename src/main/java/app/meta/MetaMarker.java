package app.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** Marks the app's own marker annotations (such as AppMarker). */
@Target(ElementType.ANNOTATION_TYPE)
public @interface MetaMarker {
}
