package org.ow2.opensuit.core.util;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * Builds the URLs of the site's pages: the servlet's URL, then "/" and the page name.
 */
public class OpenSuitUrlBuilder extends UrlBuilder {

	public OpenSuitUrlBuilder(String iRequestURI) {
		super(iRequestURI);
	}

	/**
	 * The URL of the page named iPageName, without parameters.
	 */
	public static OpenSuitUrlBuilder forPage(HttpServletRequest iRequest, String iPageName) {
		return new OpenSuitUrlBuilder(iRequest.getContextPath() + iRequest.getServletPath() + "/" + iPageName);
	}

	/**
	 * The URL of the current page, with its request parameters when iWithParameters is set.
	 */
	public static OpenSuitUrlBuilder copyFromRequest(HttpServletRequest iRequest, boolean iWithParameters) {
		String pathInfo = iRequest.getPathInfo();
		OpenSuitUrlBuilder url = new OpenSuitUrlBuilder(iRequest.getContextPath() + iRequest.getServletPath()
				+ (pathInfo == null ? "" : pathInfo));
		if (iWithParameters) {
			for (Enumeration<?> names = iRequest.getParameterNames(); names.hasMoreElements();) {
				String name = (String) names.nextElement();
				url.setParameter(name, iRequest.getParameter(name));
			}
		}
		return url;
	}
}
