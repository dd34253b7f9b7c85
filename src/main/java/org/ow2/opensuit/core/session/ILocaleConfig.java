package org.ow2.opensuit.core.session;

import java.text.DateFormat;
import java.util.Locale;

/**
 * The settings of one locale: its charset and its date formats.
 */
public interface ILocaleConfig {

	Locale getLocale();

	String getCharSet();

	DateFormat getDateInputFormat();

	DateFormat getDateOutputFormat();

	DateFormat getDateTimeInputFormat();

	DateFormat getDateTimeOutputFormat();

	DateFormat getTimeInputFormat();

	DateFormat getTimeOutputFormat();
}
