/*
 * Locale policy that returns the request's own locale, which the servlet container takes from the
 * client's Accept-Language header, or the server's default locale when that header is absent.
 */
package org.ow2.opensuit.xml.base.locale;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;
import org.ow2.opensuit.xmlmap.interfaces.IInitializable;
import org.ow2.opensuit.xmlmap.interfaces.IInitializationSupport;

@XmlDoc("This LocalePolicy component retrieves the locale from the client browser.")
@XmlElement
public class FromClient implements ILocaleSelector, IInitializable
{

	public void initialize(IInitializationSupport initSupport, Object additionalSupport)
	{
		// nothing 
	}

	public Locale getLocale(HttpServletRequest iRequest)
	{
		return iRequest.getLocale();
	}

}
