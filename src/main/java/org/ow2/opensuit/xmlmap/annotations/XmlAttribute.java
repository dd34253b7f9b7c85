package org.ow2.opensuit.xmlmap.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field read from an attribute, converted with ReflectionHelper.parse2Type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XmlAttribute {
	String name();

	/** A missing required attribute is a level-1 message. */
	boolean required() default true;
}
