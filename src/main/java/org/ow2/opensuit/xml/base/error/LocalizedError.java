package org.ow2.opensuit.xml.base.error;

import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;

import org.ow2.opensuit.core.error.IError;
import org.ow2.opensuit.core.session.OpenSuitSession;
import org.ow2.opensuit.core.util.BaseMessages;

/**
 * An error whose message is a BaseMessages key, formatted with its arguments in the user's locale.
 */
public class LocalizedError extends Exception implements IError {

	private static final long serialVersionUID = 1L;

	public static final short USER = 0;
	public static final short TECHNICAL = 1;

	private short _type;
	private String _nextUrl;
	private Object[] _args;

	/**
	 * @param iNextUrl the URL to go on with, or null
	 */
	public LocalizedError(short iType, String iNextUrl, String iKey, Object... iArgs) {
		super(iKey);
		_type = iType;
		_nextUrl = iNextUrl;
		_args = iArgs;
	}

	public short getType() {
		return _type;
	}

	public String getTitle(HttpServletRequest iRequest) {
		return BaseMessages.getMessage(OpenSuitSession.getSession(iRequest).getLocale(),
				(_type == USER) ? "error.user.title" : "error.generic.title");
	}

	public String getMessage(HttpServletRequest iRequest) {
		return MessageFormat.format(BaseMessages.getMessage(OpenSuitSession.getSession(iRequest).getLocale(), getMessage()), _args);
	}

	public String getNextUrl() {
		return _nextUrl;
	}
}
