package org.ow2.opensuit.core.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The messages of the program itself (BaseMessages.properties beside this class).
 */
public class BaseMessages {

	private static final String BUNDLE_NAME = "org.ow2.opensuit.core.util.BaseMessages";

	public static ResourceBundle getBundle(Locale iLocale) {
		return ResourceBundle.getBundle(BUNDLE_NAME, iLocale);
	}

	public static String getMessage(Locale iLocale, String iKey) {
		return getBundle(iLocale).getString(iKey);
	}
}
