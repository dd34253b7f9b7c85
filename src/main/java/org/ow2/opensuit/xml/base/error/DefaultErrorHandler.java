/*
 * Renders an HTML error box for the current request's error, with richer output when the throwable
 * implements IError. render reads the error, picks a return URL, classifies it and builds its
 * localized message, then writes the box: user errors show only the message, others add the
 * localized cause, a stack toggle link and a hidden stack listing. preRender logs technical
 * errors, and getTitle gives the page title by the same IError-or-generic rule used for messages.
 * Throwables that are not IError count as technical and use the generic bundle texts.
 */
package org.ow2.opensuit.xml.base.error;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ow2.opensuit.core.error.IError;
import org.ow2.opensuit.core.session.OpenSuitSession;
import org.ow2.opensuit.core.util.BaseMessages;
import org.ow2.opensuit.core.util.HtmlUtils;
import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;
import org.ow2.opensuit.xmlmap.interfaces.IInitializable;

@XmlDoc("This is a default error handler that displays error, stacks in a generic maner."
		+ "<br/>It provides a richer behavior if the error is a "
		+ "<code>org.ow2.opensuit.xml.base.error.IError</code> "
		+ "(ex: <code>org.ow2.opensuit.xml.base.error.LocalizedError</code> "
		+ "or <code>org.ow2.opensuit.xml.base.error.NonLocalizedError</code>)."
)
@XmlElement
public class DefaultErrorHandler extends ErrorHandler implements
		IInitializable {

	
	/** {@inheritDoc} */
	@Override
	public String getTitle(HttpServletRequest iRequest) throws Exception {
		// The title is localized with the session locale, while render uses the response locale.
		OpenSuitSession session = OpenSuitSession.getSession(iRequest);
		return getLocalizedErrorTitle(getError(iRequest), session.getLocale(), iRequest);
	}

	
	/** {@inheritDoc} */
	public void preRender(HttpServletRequest iRequest) throws Exception {
		Throwable error = getError(iRequest);
		// Only technical errors are logged, which includes every throwable that is not an IError.
		short type = getErrorType(error, iRequest);
		if (type == LocalizedError.TECHNICAL) {
			logger.warn("Technical Error Occured", error);
		}
	}
	
	/**
	 * A null iError is not an IError either, so it also yields TECHNICAL.
	 */
	public short getErrorType(Throwable iError, HttpServletRequest iRequest) {
		if (iError instanceof IError) {
			return ((IError) iError).getType();
		} else {
			// anything that is not an IError is treated as a technical error
			return LocalizedError.TECHNICAL;
		}
	}

	/**
	 * Returns the IError's own title, else the generic title from the base bundle for iLocale;
	 * getLocalizedErrorMessage below follows the same rule with the message key.
	 */
	public String getLocalizedErrorTitle(Throwable iError, Locale iLocale, HttpServletRequest iRequest) {
		if (iError instanceof IError) {
			IError de = (IError) iError;
			return de.getTitle(iRequest);
		} else {
			ResourceBundle msgs = BaseMessages.getBundle(iLocale);
			return msgs.getString("error.generic.title");
		}
	}

	public String getLocalizedErrorMessage(Throwable iError, Locale iLocale, HttpServletRequest iRequest) {
		if (iError instanceof IError) {
			IError de = (IError) iError;
			return de.getMessage(iRequest);
		} else {
			ResourceBundle msgs = BaseMessages.getBundle(iLocale);
			return msgs.getString("error.generic.message");
		}
	}

	/**
	 * Picks the OK link target by priority: a URL forced through getNextUrl(iRequest), then the
	 * IError's next URL, then the Referer header, then context path plus servlet path. For
	 * example, a plain exception with no forced URL and no Referer under context /app and servlet
	 * /do gives /app/do.
	 */
	public String getNextUrl(Throwable iError, HttpServletRequest iRequest) {
		String forcedUrl = getNextUrl(iRequest);
		if (forcedUrl != null) {
			return forcedUrl;
		} else if (iError instanceof IError) {
			IError de = (IError) iError;
			if (de.getNextUrl() != null) {
				return de.getNextUrl();
			}
		}
		// Servlet header lookup ignores case, so this matches a Referer header.
		String referrerUrl = iRequest.getHeader("referer");
		if (referrerUrl != null) {
			return referrerUrl;
		}
		return iRequest.getContextPath() + iRequest.getServletPath();
	}

	
	/** {@inheritDoc} */
	public void render(HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception
	{
		PrintWriter writer = iResponse.getWriter();
		Throwable error = getError(iRequest);
		String nextUrl = getNextUrl(error, iRequest);
		short type = getErrorType(error, iRequest);
		// The message is built once and used by whichever branch below runs.
		String message = this.getLocalizedErrorMessage(error, iResponse.getLocale(), iRequest);

		writer.println("<div id='errorbox'>");
		writer.println("<p class='message'>");

		// user error: only the message is displayed
		if (type == LocalizedError.USER) {
			writer.print(HtmlUtils.encode2HTML(message));
		} else {
			ResourceBundle msgs = BaseMessages.getBundle(iResponse.getLocale());
			// The cause also goes through getLocalizedErrorMessage, so a cause that is not an
			// IError shows the generic message rather than its own text.
			String cause = (error == null || error.getCause() == null) ? null : this.getLocalizedErrorMessage(error.getCause(), iResponse.getLocale(), iRequest);
			writer.println("<dl>");
			writer.print("<dt>");
			writer.print("<strong>");
			writer.print(msgs.getString("error.message.label"));
			writer.print("</strong>");
			writer.println("</dt>");
			writer.print("<dd>");
			writer.print(HtmlUtils.encode2HTML(message));
			writer.println("</dd>");
			if (cause != null) {
				writer.print("<dt>");
				writer.print("<strong>");
				writer.print(msgs.getString("error.cause.label"));
				writer.print("</strong>");
				writer.println("</dt>");			
				writer.print("<dd>");
				writer.print(HtmlUtils.encode2HTML(cause));
				writer.println("</dd>");
			}
			writer.println("</dl>");
		}

		writer.println("</p>");
		writer.print("<div class='Buttons'>");
		writer.print("<ul>");
		// The stack toggle and the stack block are written only when an error exists and it is not
		// a user error.
		if ((error != null) && (type != LocalizedError.USER)) {
			writer.print("<li>");
			// The inline script flips the display of the element with id stack, which is written
			// hidden further down.
			writer.print("<a href=\"javascript:void(document.getElementById('stack').style.display=document.getElementById('stack').style.display == 'none' ? 'block' : 'none')\">");
			writer.print(HtmlUtils.encode2HTML(BaseMessages.getMessage(iResponse
					.getLocale(), "error.show_stack")));
			writer.print("</a>");
			writer.println("</li>");
		}
		writer.print("<li>");
		writer.print("<a href='");
		// the url may come from the referer header: escape it for the attribute
		writer.print(HtmlUtils.encode2HTML(nextUrl));
		writer.print("'>");
		writer.print(HtmlUtils.encode2HTML(BaseMessages.getMessage(iResponse
				.getLocale(), "error.ok")));
		writer.print("</a>");
		writer.println("</li>");
		writer.print("</ul>");
		writer.println("</div>");
		if ((error != null) && (type != LocalizedError.USER)) {
			writer.println("<div id='stack' style=\"display: none\">");
			writer.println("<dl>");
			// Walks the cause chain at most ten levels deep, stopping early once getCause returns
			// null.
			for (int i = 0; (i < 10) && (error != null); error = error
					.getCause(), i++) {
				// Unwraps the reflective wrapper so the listing shows the exception actually
				// thrown; the loop then continues from that target's cause.
				if (error instanceof InvocationTargetException) {
					error = ((InvocationTargetException) error)
							.getTargetException();
				}
				writer.print("<dt>");
				writer.print("<strong>");
				writer.print(error.getClass().getName());
				writer.print(": ");
				writer.print(HtmlUtils.encode2HTML(error.getMessage()));
				writer.print("</strong>");
				writer.println("</dt>");

				writer.print("<dd>");
				writer.print("<pre>");
				// Each frame goes on its own line inside pre, escaped for HTML.
				StackTraceElement[] elements = error.getStackTrace();
				for (int j = 0; j < elements.length; j++) {
					writer.println(HtmlUtils.encode2HTML(elements[j]
							.toString()));
				}
				writer.print("</pre>");
				writer.println("</dd>");

			}
			writer.println("</dl>");
			writer.println("</div>");

		}
		// Closes the errorbox div opened before the message.
		writer.println("</div>");

		
	}

}
