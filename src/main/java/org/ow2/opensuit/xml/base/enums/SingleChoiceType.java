/*
 * Declares the three display modes of a form single-choice field, a single-select list, radio
 * buttons or a combo box, as stateless XML-mapped enumeration instances that are told apart only
 * by reference identity.
 */
package org.ow2.opensuit.xml.base.enums;

import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlEnumeration;

@XmlDoc("This enumeration allows to set the type of display for a Form SingleChoiceField.")
@XmlEnumeration
public class SingleChoiceType {
	@XmlDoc("Choices are displayed in a list (with single selection).")
	public static SingleChoiceType List = new SingleChoiceType();
	@XmlDoc("Choices are displayed as separate selectable radio buttons.")
	public static SingleChoiceType RadioButtons = new SingleChoiceType();
	@XmlDoc("The SingleChoiceField is rendered ad a combobox, each choice being a combo box item.")
	public static SingleChoiceType ComboBox = new SingleChoiceType();
}
