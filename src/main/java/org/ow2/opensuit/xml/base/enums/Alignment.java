/*
 * Declares three horizontal-alignment constants as instances of a class marked for XML enumeration
 * mapping; the instances hold no state, so code can tell them apart only by reference.
 */
package org.ow2.opensuit.xml.base.enums;

import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlEnumeration;

@XmlDoc("This enumeration allows to set an horizontal alignment (left, center or right).")
@XmlEnumeration
public class Alignment {
	@XmlDoc("Left alignment.")
	public static Alignment Left = new Alignment();
	@XmlDoc("Center alignment.")
	public static Alignment Center = new Alignment();
	@XmlDoc("Right alignment.")
	public static Alignment Right = new Alignment();
}
