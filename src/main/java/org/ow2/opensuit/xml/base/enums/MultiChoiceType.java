/*
 * Declares the two display modes of a form multi-choice field, a multi-select list or a set of
 * checkboxes, as stateless XML-mapped enumeration instances compared by reference.
 */
package org.ow2.opensuit.xml.base.enums;

import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlEnumeration;

@XmlDoc("This enumeration allows to set the type of display for a Form MultiChoiceField.")
@XmlEnumeration
public class MultiChoiceType {
	@XmlDoc("Choices are displayed in a list (with multiple selection).")
	public static MultiChoiceType List = new MultiChoiceType();
	@XmlDoc("Choices are displayed as separate selectable checkboxes.")
	public static MultiChoiceType CheckBoxes = new MultiChoiceType();
}
