package org.ow2.opensuit.core.error;

import javax.servlet.http.HttpServletRequest;

/**
 * An error that knows how to show itself to the user.
 */
public interface IError {

	/**
	 * @return 0 for a user error (its message only is shown), 1 for a technical one
	 */
	short getType();

	String getTitle(HttpServletRequest iRequest);

	String getMessage(HttpServletRequest iRequest);

	/**
	 * @return the URL to go on with, or null
	 */
	String getNextUrl();
}
