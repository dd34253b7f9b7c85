package org.ow2.opensuit.xml.base.page;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ow2.opensuit.core.session.PageContextManager;
import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlSubstitutionGroup;

@XmlDoc("This interface represents a page of the application.")
@XmlSubstitutionGroup
public interface IPage {

	String getName();

	/**
	 * May return null, when the page's context cannot be resolved.
	 */
	PageContextManager getContextManager();

	String getTitle(HttpServletRequest iRequest) throws Exception;

	/**
	 * Called before anything is written: enters the page's context.
	 */
	void preRender(HttpServletRequest iRequest) throws Exception;

	/**
	 * Writes the page's body content.
	 */
	void render(HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception;
}
