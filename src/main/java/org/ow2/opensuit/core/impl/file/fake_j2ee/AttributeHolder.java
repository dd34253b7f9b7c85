/*
 * Keeps named attributes in a Hashtable that is created only by the first setAttribute, so each
 * reader and remover checks for null first and answers as if the table were empty.
 */
package org.ow2.opensuit.core.impl.file.fake_j2ee;

import java.util.Enumeration;
import java.util.Hashtable;

public class AttributeHolder 
{
	protected Hashtable _attributes ;
	

	public Enumeration getAttributeNames() {
		if ( _attributes == null ) {
			return( new Hashtable().keys() ) ;
		}

		return _attributes.keys() ;
	}

	
	public void setAttribute(String iName, Object iValue) {
		if ( _attributes == null ) {
			_attributes = new Hashtable() ;
		}
		
		// Hashtable rejects null keys and values, so a null iName or iValue throws
		// NullPointerException here.
		_attributes.put(iName, iValue) ;
	}

	
	public Object getAttribute(String iName) {
		if ( _attributes == null ) {
			return( null ) ;
		}

		return(_attributes.get(iName)) ;
	}

	
	public void removeAttribute(String iName) {
		if ( _attributes == null ) {
			return ;
		}

		_attributes.remove(iName) ;
	}
}
