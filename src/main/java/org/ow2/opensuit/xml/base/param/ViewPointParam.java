/*
 * A URL parameter whose value is the current viewpoint: the page and arguments of the request
 * being handled. getValue copies the request into an OpenSuitUrlBuilder and renders it as a URL
 * string using the request's character encoding. It has no expression or other setup, so
 * initialize is empty and only the parameter name is configured.
 */
package org.ow2.opensuit.xml.base.param;

import javax.servlet.http.HttpServletRequest;

import org.ow2.opensuit.core.util.OpenSuitUrlBuilder;
import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;
import org.ow2.opensuit.xmlmap.interfaces.IInitializable;
import org.ow2.opensuit.xmlmap.interfaces.IInitializationSupport;

/**
 * Represents the current page and arguments while navigating from one view to another.
 *
 */
@XmlDoc("Passes the current viewpoint (page and arguments) as a navigation parameter.")
@XmlElement
public class ViewPointParam implements IUrlParameter, IInitializable {

	@XmlDoc("The name of the navigation parameter that will contain the viewpoint.")
	@XmlAttribute(name="Name")
	private String name;

	//==== INTERFACE

	public void initialize(IInitializationSupport initSupport, Object additionalSupport) {
	}

	//==== SELF
	
	public String getName() {
		return name;
	}
	
	public String getValue(HttpServletRequest iRequest) throws Exception {
		OpenSuitUrlBuilder url = OpenSuitUrlBuilder.copyFromRequest(iRequest, true);
		return url.toUrl(iRequest.getCharacterEncoding(),false);
	}
}
