/*
 * Declares three date-display constants plus two static lookups that map a constant to the
 * matching input or output DateFormat from a locale configuration. The constants are compared by
 * reference, and any value other than DateAndTime or TimeOnly, including null, falls through to
 * the date-only format.
 */
package org.ow2.opensuit.xml.base.enums;

import java.text.DateFormat;

import org.ow2.opensuit.core.session.ILocaleConfig;
import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlEnumeration;

@XmlDoc("This enumeration allows to set the type of display for a Date.")
@XmlEnumeration
public class DateType {
	@XmlDoc("Displays the date only (with format according to the user locale).")
	public static DateType DateOnly = new DateType();
	@XmlDoc("Displays the time only (with format according to the user locale).")
	public static DateType TimeOnly = new DateType();
	@XmlDoc("Displays the date and the time (with format according to the user locale).")
	public static DateType DateAndTime = new DateType();

	public static DateFormat getInputFormat(ILocaleConfig iLocaleConfig,
			DateType iType) {
		if (iType == DateType.DateAndTime) {
			return iLocaleConfig.getDateTimeInputFormat();
		} else if (iType == DateType.TimeOnly) {
			return iLocaleConfig.getTimeInputFormat();
		}
		// Reached for DateOnly and also for a null iType.
		return iLocaleConfig.getDateInputFormat();
	}

	/**
	 * Uses the same dispatch as getInputFormat, but picks the output formats of the same locale
	 * configuration.
	 */
	public static DateFormat getOutputFormat(ILocaleConfig iLocaleConfig,
			DateType iType) {
		if (iType == DateType.DateAndTime) {
			return iLocaleConfig.getDateTimeOutputFormat();
		} else if (iType == DateType.TimeOnly) {
			return iLocaleConfig.getTimeOutputFormat();
		}
		return iLocaleConfig.getDateOutputFormat();
	}

}
