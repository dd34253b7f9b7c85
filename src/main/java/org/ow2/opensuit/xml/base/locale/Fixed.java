/*
 * Locale policy that gives every request the same Locale, built once in initialize from the
 * Language attribute and the optional Country attribute.
 */
package org.ow2.opensuit.xml.base.locale;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;
import org.ow2.opensuit.xmlmap.interfaces.IInitializable;
import org.ow2.opensuit.xmlmap.interfaces.IInitializationSupport;

@XmlDoc("Fixed locale policy. <br/>Declares a fixed locale to be used for every user of the application.")
@XmlElement
public class Fixed implements ILocaleSelector, IInitializable
{

	@XmlDoc("The locale language code to use.")
	@XmlAttribute(name="Language")
	private String language;
	
	@XmlDoc("The locale country code to use.")
	@XmlAttribute(name="Country",required=false)
	private String country = null;
	
	private Locale locale;

	public void initialize(IInitializationSupport initSupport, Object additionalSupport)
	{
		// Without Country the locale has only a language, so Language 'fr' gives fr, while adding
		// Country 'CA' gives fr_CA. getLocale returns null until this has run.
		locale = ((country == null) ? new Locale(language) : new Locale(language, country));
	}

	public Locale getLocale(HttpServletRequest iRequest)
	{
		return locale;
	}

}
