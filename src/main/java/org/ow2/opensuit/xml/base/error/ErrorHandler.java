package org.ow2.opensuit.xml.base.error;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlSubstitutionGroup;
import org.ow2.opensuit.xmlmap.interfaces.IInitializable;
import org.ow2.opensuit.xmlmap.interfaces.IInitializationSupport;

/**
 * Shows the error that a page threw, in place of the page: the Application calls preRender,
 * writes getTitle in the page head, then calls render for the body.
 */
@XmlDoc("This represents a component that shows the errors thrown by the pages.")
@XmlSubstitutionGroup
public abstract class ErrorHandler implements IInitializable {

	/** The request attribute that holds the error being shown. */
	public static final String ERROR_ATTR_NAME = "OpenSUIT.Error";

	protected static Log logger = LogFactory.getLog(ErrorHandler.class);

	@XmlDoc("The URL to go on with after any error.")
	@XmlAttribute(name = "NextUrl", required = false)
	private String nextUrl;

	public void initialize(IInitializationSupport initSupport, Object additionalSupport) {
		// nothing to check: NextUrl is used as it is
	}

	/**
	 * @return the error being shown
	 */
	public Throwable getError(HttpServletRequest iRequest) {
		return (Throwable) iRequest.getAttribute(ERROR_ATTR_NAME);
	}

	/**
	 * @return the forced next URL, or null
	 */
	public String getNextUrl(HttpServletRequest iRequest) {
		return nextUrl;
	}

	public abstract String getTitle(HttpServletRequest iRequest) throws Exception;

	public abstract void preRender(HttpServletRequest iRequest) throws Exception;

	public abstract void render(HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception;
}
