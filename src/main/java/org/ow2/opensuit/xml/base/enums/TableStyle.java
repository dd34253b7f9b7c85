/*
 * Declares two table rendering styles, Table and Paragraphs, as stateless XML-mapped enumeration
 * instances.
 */
package org.ow2.opensuit.xml.base.enums;

import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlEnumeration;

@XmlDoc("Available table rendering styles.")
@XmlEnumeration
public class TableStyle {
	@XmlDoc("Table style.")
	public static TableStyle Table = new TableStyle();
	@XmlDoc("Paragraphs style.")
	public static TableStyle Paragraphs = new TableStyle();
}
