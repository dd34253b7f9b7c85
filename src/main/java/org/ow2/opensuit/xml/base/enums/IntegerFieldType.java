/*
 * Declares two constants, InputField and PercentageBar, as stateless instances of an XML-mapped
 * enumeration class, told apart only by reference identity.
 */
package org.ow2.opensuit.xml.base.enums;

import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlEnumeration;

@XmlDoc("IntegerFieldType details (TODO).")
@XmlEnumeration
public class IntegerFieldType {
	@XmlDoc("InputField details (TODO).")
	public static IntegerFieldType InputField = new IntegerFieldType();
	@XmlDoc("PercentageBar details (TODO).")
	public static IntegerFieldType PercentageBar = new IntegerFieldType();
}
