/*
 * Contract for the locale policies: map the current request to the Locale to use. Implementations
 * may return null, as FromCode does on failure.
 */
package org.ow2.opensuit.xml.base.locale;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlSubstitutionGroup;

@XmlDoc("This interface represents a component that knows how to determine the user locale.")
@XmlSubstitutionGroup
public interface ILocaleSelector
{
	Locale getLocale( HttpServletRequest iRequest );
}
