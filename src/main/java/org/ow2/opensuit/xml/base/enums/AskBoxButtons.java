/*
 * Declares two button-style constants for an ask box as stateless instances of an XML-mapped
 * enumeration class, distinguishable only by reference identity.
 */
package org.ow2.opensuit.xml.base.enums;

import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlEnumeration;

@XmlDoc("This enumeration allows to set the AskBox buttons style.")
@XmlEnumeration
public class AskBoxButtons {
	@XmlDoc("To display an AsbBox with Ok and Cancel styled buttons.")
	public static AskBoxButtons OkCancel = new AskBoxButtons();
	@XmlDoc("To display an AsbBox with Yes and No styled buttons.")
	public static AskBoxButtons YesNo = new AskBoxButtons();
}
