/*
 * A URL parameter whose value is computed for each request by evaluating its Value expression. Any
 * non-null result is turned into text with String.valueOf, so an Integer 42 becomes "42".
 * initialize has nothing to set up.
 */
package org.ow2.opensuit.xml.base.param;

import javax.servlet.http.HttpServletRequest;

import org.ow2.opensuit.xml.base.binding.Expression;
import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlChild;
import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;
import org.ow2.opensuit.xmlmap.interfaces.IInitializable;
import org.ow2.opensuit.xmlmap.interfaces.IInitializationSupport;

/**
 * This declares a dynamic navigation parameter.
 *
 */
@XmlDoc("Defines a dynamic url parameter.")
@XmlElement
public class DynParam implements IUrlParameter, IInitializable {

	@XmlDoc("Url parameter name.")
	@XmlAttribute(name="Name")
	private String name;
	@XmlDoc("Url parameter value.")
	@XmlChild(direct=false,name="Value")
	private Expression value;

	//==== INTERFACE

	public void initialize(IInitializationSupport initSupport, Object additionalSupport) {
	}
	
	//==== SELF

	public String getName() {
		return name;
	}
	
	public String getValue(HttpServletRequest iRequest) throws Exception {
		Object ret = value.invoke(iRequest);
		// Returning null here keeps it distinct from the text "null" that String.valueOf(Object)
		// would produce for a null argument.
		if (ret == null) return null;
		return String.valueOf(ret);
	}
}
