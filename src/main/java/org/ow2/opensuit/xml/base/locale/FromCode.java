/*
 * Locale policy that evaluates the Locale expression on each request. initialize checks that the
 * expression's type is exactly java.util.Locale, and getLocale turns any evaluation failure into
 * null.
 */
package org.ow2.opensuit.xml.base.locale;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.ow2.opensuit.xml.base.binding.Expression;
import org.ow2.opensuit.xmlmap.annotations.XmlChild;
import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;
import org.ow2.opensuit.xmlmap.interfaces.IInitializable;
import org.ow2.opensuit.xmlmap.interfaces.IInitializationSupport;

@XmlDoc("This component defines how to retrieve the end user's locale from code (bean).")
@XmlElement
public class FromCode implements ILocaleSelector, IInitializable
{
	@XmlDoc("Defines the binding to retrieve the locale. Expected type is java.utils.Locale.")
	@XmlChild(direct=false,name="Locale")
	private Expression locale;
	
	public void initialize(IInitializationSupport initSupport, Object additionalSupport)
	{
		// The type check runs only when initializing the expression returns true.
		if (initSupport.initialize(locale))
		{
			if (Locale.class != locale.getType())
				initSupport.addValidationMessage(this, "Locale", 1, "Expression "+locale+" has invalid type: java.util.Locale expected.");
		}
	}

	public Locale getLocale(HttpServletRequest iRequest)
	{
		try
		{
			// An evaluation error, or a value that fails this cast, makes the method return null,
			// so callers must expect null.
			return (Locale)locale.invoke(iRequest);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
