package org.ow2.opensuit.xmlmap.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field read from the wrapper element named by name: its text for an Expression, else its one child element.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XmlChild {
	String name();

	/** A missing required child is a level-1 message. */
	boolean required() default true;

	/** Kept for the model's documentation: the mapping reads the wrapper element either way. */
	boolean direct() default false;
}
