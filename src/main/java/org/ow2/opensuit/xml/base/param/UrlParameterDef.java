/*
 * Declares one input parameter of a page context by name. The Optional attribute is inverted into
 * isRequired, so leaving it out makes the parameter required; Definition reads both values.
 */
package org.ow2.opensuit.xml.base.param;

import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;

@XmlDoc("This component defines an input parameter in a page context.")
@XmlElement
public class UrlParameterDef {

	@XmlDoc("The parameter name. At any time in the page context, the parameter value can be retrieved using HttpServletRequest.getParameter(name).")
	@XmlAttribute(name="Name")
	private String name;

	@XmlDoc("Defines whether this parameter is optional. Default: false.")
	@XmlAttribute(name="Optional",required=false)
	private boolean optional = false;
	
	//==== SELF
	
	public String getName() {
		return name;
	}
	
	public boolean isRequired() {
		return ! this.optional;
	}
	
}
