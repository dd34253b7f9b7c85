package org.ow2.opensuit.core.impl.file.fake_j2ee;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

public class FakeSession extends AttributeHolder implements HttpSession {
	private ServletContext _servletCtx ;
	
	
	public FakeSession(ServletContext iServletContext) {
		_servletCtx = iServletContext ;
	}
	

	public long getCreationTime() {
		return( 0 ) ;
	}

	
	public String getId() {
		return( null ) ;
	}

	
	public long getLastAccessedTime() {
		return( 0 ) ;
	}

	
	public int getMaxInactiveInterval() {
		return( 0 ) ;
	}

	
	public ServletContext getServletContext() {
		return( _servletCtx ) ;
	}

	
	public HttpSessionContext getSessionContext() {
		return( null ) ;
	}

	
	public void putValue(String iName, Object iValue) {
		setAttribute(iName, iValue) ;
	}

	public void removeValue(String iName) {
		removeAttribute(iName) ;
	}

	public Object getValue(String iName) {
		return( getAttribute(iName) ) ;
	}
	
	/**
	 * Only gives toArray its element type; being empty, it makes toArray allocate a new array
	 * sized to the key count on each call.
	 */
	static private String[] STR_ARRAY_TYPE = new String[0] ;

	public String[] getValueNames() {
		if ( _attributes == null ) {
			return( new String[0] ) ;
		}

		return( (String[]) _attributes.keySet().toArray(STR_ARRAY_TYPE) ) ;
	}


	public void invalidate() {
	}

	public boolean isNew() {
		return( false ) ;
	}

	public void setMaxInactiveInterval(int interval) {
	}
}
