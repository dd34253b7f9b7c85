package org.ow2.opensuit.core.session;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The user's state, one per HTTP session: the locale chosen for the current request and the
 * current page context.
 */
public class OpenSuitSession {

	private static final String SESSION_ATTR_NAME = "OpenSUIT.Session";

	private Locale _locale;
	private ILocaleConfig _localeConfig;
	private PageContext _pageContext;

	/**
	 * The session of the request's user, created on first use.
	 */
	public static OpenSuitSession getSession(HttpServletRequest iRequest) {
		HttpSession httpSession = iRequest.getSession();
		synchronized (httpSession) {
			OpenSuitSession session = (OpenSuitSession) httpSession.getAttribute(SESSION_ATTR_NAME);
			if (session == null) {
				session = new OpenSuitSession();
				httpSession.setAttribute(SESSION_ATTR_NAME, session);
			}
			return session;
		}
	}

	public Locale getLocale() {
		return _locale;
	}

	public ILocaleConfig getLocaleConfig() {
		return _localeConfig;
	}

	public void setLocale(Locale iLocale, ILocaleConfig iLocaleConfig) {
		_locale = iLocale;
		_localeConfig = iLocaleConfig;
	}

	/**
	 * @return the innermost context the user is in, or null
	 */
	public PageContext getPageContext() {
		return _pageContext;
	}

	public void setPageContext(PageContext iPageContext) {
		_pageContext = iPageContext;
	}
}
