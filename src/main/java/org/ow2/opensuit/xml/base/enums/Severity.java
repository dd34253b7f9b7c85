package org.ow2.opensuit.xml.base.enums;

import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlEnumeration;

@XmlDoc("This enumeration allows to set a severity (such as in a MessageBox).")
@XmlEnumeration
public class Severity {
	// /////////////////////////////// Private Members //////////////////////////////////
	/** The internal name of this severity. */
	private String _name;

	// //////////////////////////// Constructor Methods ///////////////////////
	/** Constructor with name (private to avoid external instanciation. */
	private Severity(String iName) {
		this._name = iName;
	}

	// /////////////////////////////// Public Methods //////////////////////////////////
	/** The internal name of this severity. */
	public String getName() {
		return _name;
	}

	// /////////////////////////////// Enumeration ITEMS //////////////////////////////////
	@XmlDoc("Information severity.")
	public static Severity Info = new Severity("Info");
	@XmlDoc("Warning severity.")
	public static Severity Warning = new Severity("Warning");
	@XmlDoc("Error severity.")
	public static Severity Error = new Severity("Error");
}
