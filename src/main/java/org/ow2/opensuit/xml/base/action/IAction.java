package org.ow2.opensuit.xml.base.action;

import javax.servlet.http.HttpServletRequest;

import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlSubstitutionGroup;

@XmlDoc("This interface represents a navigation action.")
@XmlSubstitutionGroup
public interface IAction {

	/**
	 * @return the URL the action goes to ('&' escaped for HTML when iHtmlEncoded), or null
	 */
	String getURL(HttpServletRequest iRequest, boolean iHtmlEncoded) throws Exception;
}
