/*
 * Builds the locale-specific settings of one language once, in initialize: the Locale from
 * Language and Country, six date and time formats, and a check of the CharSet name. Each output
 * format comes from its SimpleDateFormat pattern when one is given, and otherwise from the
 * locale's MEDIUM style. Each input format comes from its own pattern, or else reuses the matching
 * output format object. An invalid pattern or charset name only adds a validation message, and the
 * affected format field stays null. The getters return what initialize stored, and they return
 * null before it runs.
 */
package org.ow2.opensuit.xml.base.locale;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.ow2.opensuit.core.session.ILocaleConfig;
import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;
import org.ow2.opensuit.xmlmap.interfaces.IInitializable;
import org.ow2.opensuit.xmlmap.interfaces.IInitializationSupport;

@XmlDoc("Component that defines locale specific settings.")
@XmlElement
public class LocaleConfig implements ILocaleConfig, IInitializable
{
	@XmlDoc("Language code (ex: 'en', 'fr', ...)")
	@XmlAttribute(name="Language")
	private String language; 

	@XmlDoc("Country code (ex: 'us', 'uk', ...)")
	@XmlAttribute(name="Country",required=false)
	private String country; 

	/**
	 * Used when the CharSet attribute is absent; initialize checks the name, but getCharSet
	 * returns the string as configured.
	 */
	@XmlDoc("Character encoding to use with this language.")
	@XmlAttribute(name="CharSet",required=false)
	private String charSet = "iso-8859-1";

	@XmlDoc("The date output format (see java.text.SimpleDateFormat).")
	@XmlAttribute(name="DateOutputFormat",required=false)
	private String dateOutputFormat;

	@XmlDoc("The date input format (see java.text.SimpleDateFormat).")
	@XmlAttribute(name="DateInputFormat",required=false)
	private String dateInputFormat;

	@XmlDoc("The time output format (see java.text.SimpleDateFormat).")
	@XmlAttribute(name="TimeOutputFormat",required=false)
	private String timeOutputFormat;

	@XmlDoc("The time input format (see java.text.SimpleDateFormat).")
	@XmlAttribute(name="TimeInputFormat",required=false)
	private String timeInputFormat;
	
	@XmlDoc("The date and time output format (see java.text.SimpleDateFormat).")
	@XmlAttribute(name="DateTimeOutputFormat",required=false)
	private String dateTimeOutputFormat;

	@XmlDoc("The date and time input format (see java.text.SimpleDateFormat).")
	@XmlAttribute(name="DateTimeInputFormat",required=false)
	private String dateTimeInputFormat;

	private Locale 		locale;
	
	/**
	 * Derived from the pattern strings above in initialize; an input format may be the same object
	 * as its output format.
	 */
	private DateFormat 	_dateOutputFormat;
	private DateFormat 	_dateInputFormat;
	private DateFormat 	_timeOutputFormat;
	private DateFormat 	_timeInputFormat;
	private DateFormat 	_dateTimeOutputFormat;
	private DateFormat 	_dateTimeInputFormat;

	public void initialize( IInitializationSupport initSupport, Object additionalSupport )
	{
		// The locale is built first because the default formats below depend on it.
		locale = country == null ? new Locale(language) : new Locale(language, country);
		
		// Each output format must be set before its input format, because the input fallback
		// copies the output field; if the output pattern was rejected, that copy is null too.
		if ( dateOutputFormat != null )
		{
			try {
				_dateOutputFormat = new SimpleDateFormat( dateOutputFormat ); 
			}
			catch( IllegalArgumentException e ) {
				initSupport.addValidationMessage(this, "DateOutputFormat", 
						1, 
						"Invalid Date Output Format: '" + dateOutputFormat + "'" );
			}
		}
		else {
			_dateOutputFormat = DateFormat.getDateInstance( DateFormat.MEDIUM, this.locale );
		}
		
		if ( dateInputFormat != null )
		{
			try {
				_dateInputFormat = new SimpleDateFormat( dateInputFormat );
			}
			catch( IllegalArgumentException e ) {
				initSupport.addValidationMessage(this, "DateInputFormat", 
						1, 
						"Invalid Date Input Format: '" + dateInputFormat + "'" );
			}
		}
		else {
			// This is the same instance, not a copy, so date input and date output use one format
			// object.
			_dateInputFormat = _dateOutputFormat;
		}

		if ( timeOutputFormat != null )
		{
			try {
				_timeOutputFormat = new SimpleDateFormat( timeOutputFormat );
			}
			catch( IllegalArgumentException e ) {
				initSupport.addValidationMessage(this, "TimeOutputFormat", 
						1, 
						"Invalid Time Output Format: '" + timeOutputFormat + "'" );
			}
		}
		else {
			_timeOutputFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, this.locale);
		}

		// From here on there are no braces, but each else still pairs with its if, since the
		// try/catch is a single statement.
		if ( timeInputFormat != null )
			try {
				_timeInputFormat = new SimpleDateFormat( timeInputFormat );
			}
			catch( IllegalArgumentException e ) {
				initSupport.addValidationMessage(this, "TimeInputFormat", 
						1, 
						"Invalid Time Input Format: '" + timeInputFormat + "'" );
			}
		else 
			_timeInputFormat = _timeOutputFormat;

		if ( dateTimeOutputFormat != null )
			try {
				_dateTimeOutputFormat = new SimpleDateFormat( dateTimeOutputFormat );
			}
			catch( IllegalArgumentException e ) {
				initSupport.addValidationMessage(this, "DateTimeOutputFormat", 
						1, 
						"Invalid Date Time Output Format: '" + dateTimeOutputFormat + "'" );
			}
		else 
			_dateTimeOutputFormat = DateFormat.getDateTimeInstance( 
					DateFormat.MEDIUM, DateFormat.MEDIUM, this.locale );

		if ( dateTimeInputFormat != null )
			try {
				_dateTimeInputFormat = new SimpleDateFormat( dateTimeInputFormat );
			}
			catch( IllegalArgumentException e ) {
				initSupport.addValidationMessage(this, "DateTimeInputFormat", 
						1, 
						"Invalid Date Time Input Format: '" + dateTimeInputFormat + "'" );
			}
		else 
			_dateTimeInputFormat = _dateTimeOutputFormat;
		
		// The returned Charset is discarded, so the call only checks the name. A malformed name
		// and a well-formed but unavailable one get different messages.
		try
		{
			Charset.forName(charSet);
		}
		catch (IllegalCharsetNameException e)
		{
			initSupport.addValidationMessage(this, "CharSet", 
					1, 
					"Invalid CharSet: '" + charSet + "'" );
		}
		catch (UnsupportedCharsetException e)
		{
			initSupport.addValidationMessage(this, "CharSet", 
					1, 
					"Unsupported CharSet: '" + charSet + "'" );
		}
	}

	public Locale getLocale() 
	{
		return locale;
	}

	public DateFormat getDateInputFormat() 
	{
		return _dateInputFormat;
	}

	public DateFormat getDateOutputFormat() 
	{
		return _dateOutputFormat;
	}
	
	public DateFormat getDateTimeInputFormat() 
	{
		return _dateTimeInputFormat;
	}
	
	public DateFormat getDateTimeOutputFormat() 
	{
		return _dateTimeOutputFormat;
	}
	
	public DateFormat getTimeInputFormat() 
	{
		return _timeInputFormat;
	}
	
	public DateFormat getTimeOutputFormat() 
	{
		return _timeOutputFormat;
	}

	public String getCharSet()
	{
		return charSet;
	}
}
