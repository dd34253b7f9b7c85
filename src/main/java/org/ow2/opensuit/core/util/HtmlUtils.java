package org.ow2.opensuit.core.util;

public class HtmlUtils {

	/**
	 * Escapes the characters significant in HTML text and quoted attributes; null gives "".
	 */
	public static String encode2HTML(String iText) {
		if (iText == null) {
			return "";
		}
		return iText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}
}
