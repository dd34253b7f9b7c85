/*
 * Stands in for the servlet request when pages are rendered to files, one request per page URL,
 * all sharing the session given to the constructor. The constructor only splits the URL; the query
 * is parsed lazily by getParameterMap, and every parameter accessor goes through that map. Because
 * parsing happens once, the character encoding in effect at the first parameter read is the one
 * used for decoding.
 */
package org.ow2.opensuit.core.impl.file.fake_j2ee;

import java.io.BufferedReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.Principal;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * HttpServletRequest for running pages outside a container, made from a page URL: its path is the
 * path info, its query the parameters (decoded with the character encoding when first read).
 * Context and servlet paths are empty; there are no headers, cookies, user, body or dispatcher.
 * Attributes are kept through AttributeHolder.
 */
public class FakeRequest extends AttributeHolder implements HttpServletRequest {
	private String _path ;
	private String _query ;
	private Map<String, String[]> _parameters ;
	private HttpSession _session ;
	private Locale _locale ;
	private String _encoding ;


	public FakeRequest(String iUrl, HttpSession iSession, Locale iLocale, String iEncoding) {
		// The URL is split at its first '?': "/Detail?id=2" gives path "/Detail" and query "id=2",
		// while "/Home" gives query null.
		int query = iUrl.indexOf('?') ;
		_path = (query < 0) ? iUrl : iUrl.substring(0, query) ;
		_query = (query < 0) ? null : iUrl.substring(query + 1) ;
		_session = iSession ;
		_locale = iLocale ;
		_encoding = iEncoding ;
	}


	public Map getParameterMap() {
		// The map is built on the first call and cached, so a setCharacterEncoding after that
		// changes nothing already decoded.
		if ( _parameters == null ) {
			_parameters = new LinkedHashMap<String, String[]>() ;
			// Each pair is split at its first '=' and a pair without one gets the value "", so
			// "a&b=2" gives a="" and b="2". A repeated name is replaced, so "b=1&b=2" gives
			// b={"2"} and each array holds exactly one value. A trailing "?" gives one parameter
			// named "" with value "".
			String[] pairs = (_query == null) ? new String[0] : _query.split("&") ;
			for (String pair : pairs) {
				int eq = pair.indexOf('=') ;
				try {
					_parameters.put(URLDecoder.decode((eq < 0) ? pair : pair.substring(0, eq), _encoding),
							new String[] { (eq < 0) ? "" : URLDecoder.decode(pair.substring(eq + 1), _encoding) }) ;
				} catch (UnsupportedEncodingException e) {
					// An unknown encoding name is rethrown unchecked, because getParameterMap
					// cannot declare UnsupportedEncodingException.
					throw new IllegalStateException(e) ;
				}
			}
		}
		return( _parameters ) ;
	}

	public String getParameter(String iName) {
		String[] values = getParameterValues(iName) ;
		// The value is null for an absent name; otherwise the array's only element.
		return( (values == null) ? null : values[0] ) ;
	}

	public Enumeration getParameterNames() {
		return( Collections.enumeration(getParameterMap().keySet()) ) ;
	}

	public String[] getParameterValues(String iName) {
		// The map is a LinkedHashMap, so names are enumerated in the order they appear in the
		// query.
		return( (String[]) getParameterMap().get(iName) ) ;
	}

	public String getPathInfo() {
		// An empty path is reported as null, which Application.service treats as a request for its
		// first page.
		return( (_path.length() == 0) ? null : _path ) ;
	}

	public String getQueryString() {
		return( _query ) ;
	}

	public String getRequestURI() {
		// Without a context path, the request URI is the path alone.
		return( _path ) ;
	}

	public StringBuffer getRequestURL() {
		return( new StringBuffer(_path) ) ;
	}

	public String getContextPath() {
		return( "" ) ;
	}

	public String getServletPath() {
		return( "" ) ;
	}

	public HttpSession getSession() {
		return( _session ) ;
	}

	public HttpSession getSession(boolean iCreate) {
		// The same session is returned whatever iCreate is; it is never created here, so it is
		// null if the constructor was given null.
		return( _session ) ;
	}

	public Locale getLocale() {
		return( _locale ) ;
	}

	public Enumeration getLocales() {
		return( Collections.enumeration(Collections.singleton(_locale)) ) ;
	}

	public String getCharacterEncoding() {
		return( _encoding ) ;
	}

	public void setCharacterEncoding(String iEncoding) {
		_encoding = iEncoding ;
	}

	public String getMethod() {
		return( "GET" ) ;
	}

	public String getHeader(String iName) {
		return( null ) ;
	}

	public Enumeration getHeaders(String iName) {
		return( Collections.enumeration(Collections.emptyList()) ) ;
	}

	public Enumeration getHeaderNames() {
		return( Collections.enumeration(Collections.emptyList()) ) ;
	}

	public int getIntHeader(String iName) {
		// -1 is what the servlet contract returns for a header that is absent.
		return( -1 ) ;
	}

	public long getDateHeader(String iName) {
		return( -1 ) ;
	}

	public Cookie[] getCookies() {
		return( null ) ;
	}

	public String getAuthType() {
		return( null ) ;
	}

	public String getPathTranslated() {
		return( null ) ;
	}

	public String getRemoteUser() {
		return( null ) ;
	}

	public boolean isUserInRole(String iRole) {
		return( false ) ;
	}

	public Principal getUserPrincipal() {
		return( null ) ;
	}

	public String getRequestedSessionId() {
		return( null ) ;
	}

	public boolean isRequestedSessionIdValid() {
		return( false ) ;
	}

	public boolean isRequestedSessionIdFromCookie() {
		return( false ) ;
	}

	public boolean isRequestedSessionIdFromURL() {
		return( false ) ;
	}

	public boolean isRequestedSessionIdFromUrl() {
		return( false ) ;
	}

	public int getContentLength() {
		return( -1 ) ;
	}

	public String getContentType() {
		return( null ) ;
	}

	public ServletInputStream getInputStream() {
		return( null ) ;
	}

	public BufferedReader getReader() {
		return( null ) ;
	}

	public String getProtocol() {
		return( "HTTP/1.1" ) ;
	}

	public String getScheme() {
		return( "http" ) ;
	}

	public String getServerName() {
		return( "localhost" ) ;
	}

	public int getServerPort() {
		return( 80 ) ;
	}

	public String getRemoteAddr() {
		return( null ) ;
	}

	public String getRemoteHost() {
		return( null ) ;
	}

	public boolean isSecure() {
		return( false ) ;
	}

	public RequestDispatcher getRequestDispatcher(String iPath) {
		return( null ) ;
	}

	public String getRealPath(String iPath) {
		return( null ) ;
	}
}
