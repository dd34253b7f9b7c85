/*
 * Servlet that, at init, builds a site model from the XML resource named by the xml init parameter
 * and uses the model's root object as the request processor. init records any failure instead of
 * throwing, and service then answers each request with an HTML page describing the init problem.
 * Otherwise the processor is stored in the user's session on first use and called for each
 * request; IOExceptions propagate, and any other Throwable becomes an HTML page with the stack
 * trace. Pages are encoded in the charset from the optional encoding init parameter, UTF-8 by
 * default.
 */
package org.ow2.opensuit.core.impl.j2ee;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ow2.opensuit.xml.interfaces.IRequestProcessor;
import org.ow2.opensuit.xml.interfaces.IValidationSupport;
import org.ow2.opensuit.xmlmap.XmlInstantiator;

public class OpenSuitServlet extends HttpServlet {
	private static Log logger = LogFactory.getLog(OpenSuitServlet.class);

	/**
	 * Session attribute key under which each user's processor is kept.
	 */
	private static final String PROCESSOR_ATTR_NAME = "OpenSUIT.Processor" ;

	private static final long serialVersionUID = 1L;

	/**
	 * Replaced in init only when the encoding parameter names a charset the JVM knows.
	 */
	private String _charset = "UTF-8";

	/**
	 * Set when init fails; service checks it together with _reqProc before processing anything.
	 */
	private Exception _initException;
	private XmlInstantiator _doc ;
	private IRequestProcessor _reqProc ;


	public void init() throws ServletException {
		logger.info("Init...") ;
		try {
			if (getInitParameter("encoding") != null) {
				// Charset.forName throws for unknown or illegal names; the catch logs and keeps
				// the old value, e.g. encoding "no-such" leaves UTF-8.
				try {
					Charset.forName(getInitParameter("encoding"));
					_charset = getInitParameter("encoding");
				} catch (Exception e) {
					logger.error(" --> Warning: encoding charset '"
							+ getInitParameter("encoding") + "' not found.", e);
				}
			}

			logger.info(" --> encoding: " + _charset) ;

			String xmlfile = getInitParameter("xml"); //$NON-NLS-1$
			if (xmlfile == null) {
				// Thrown into the outer catch, so it becomes _initException instead of stopping
				// the servlet's startup.
				throw new ServletException("Init Parameter 'xml' unspecified."); //$NON-NLS-1$
			}

			// The servlet API expects a context-relative path starting with "/", and throws
			// MalformedURLException for a badly formed one, which the outer catch also records.
			URL url = getServletContext().getResource(xmlfile);
			if (url == null) {
				throw new ServletException("xml file '" + xmlfile + "' not found."); //$NON-NLS-1$ //$NON-NLS-2$
			}

			IValidationSupport validSupport = new J2EEValidator(
					getServletContext());
			_doc = XmlInstantiator.instantiate(url, validSupport);

			// Messages are gathered into a string first so they reach the log as one entry.
			StringWriter writer = new StringWriter();
			_doc.dumpMessages(3, new PrintWriter(writer));
			logger.info(" --> open SUIT '" + xmlfile + "' messages:");
			logger.info(writer.toString());

			// A null or wrongly typed root is only logged: _reqProc stays null without any
			// _initException, and service treats that as an init failure too.
			if (_doc.getRoot() == null) {
				logger.error(" --> web site root node instantiated from '" + xmlfile + "' is null."); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (!(_doc.getRoot() instanceof IRequestProcessor)) {
				logger.error(" --> web site root node instantiated from '" + xmlfile + "' is not a IRequestProcessor: " + _doc.getRoot().getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				_reqProc = (IRequestProcessor) _doc.getRoot();
				logger.info(" --> web site root node successfully instantiated from '" + xmlfile +"'.");
			}

			logger.info("... init done.") ;
		} catch (Exception e) {
			_initException = e;
			logger.error("Error while initializing.", e);
		}
	} // init()


	private String getCharSet() {
		return( _charset ) ;
	}


	public void service(HttpServletRequest iRequest,
			HttpServletResponse iResponse) throws ServletException, IOException {

		// Either condition sends every request to the init error page, e.g. when the xml parameter
		// is missing.
		if ((_initException != null) || (_reqProc == null)) {
			renderInitErrors(iRequest, iResponse);
		} else {
			// getSession() creates a session when none exists; the first request stores the shared
			// _reqProc, so every session holds the same processor object unless the attribute is
			// replaced elsewhere.
			IRequestProcessor processorForUser =
				(IRequestProcessor) iRequest.getSession().getAttribute(PROCESSOR_ATTR_NAME);
			if (processorForUser == null) {
				processorForUser = _reqProc ;
				iRequest.getSession().setAttribute(PROCESSOR_ATTR_NAME, processorForUser);
			}
			
			try {
				processorForUser.service(iRequest, iResponse) ;
			} catch (IOException ioe) {
				throw ioe ;
			} catch (Throwable t) {
				renderStackPage(iRequest, iResponse, t) ;
			}
		}
	}


	private void renderInitErrors(HttpServletRequest iRequest,
			HttpServletResponse iResponse) throws IOException {

		Writer htmlWriter = new OutputStreamWriter(iResponse.getOutputStream(), getCharSet());

		htmlWriter.write("<html>\n");
		htmlWriter.write("<head>\n");
		htmlWriter.write("<title>Initialization Errors</title>\n");
		htmlWriter
		.write("<meta http-equiv='content-type' content='text/html;charset="
				+ getCharSet() + "'>\n");
		htmlWriter.write("</head>\n");

		htmlWriter.write("<body>\n");

		// A missing model or root wins over message output; the message dump appears only when a
		// root exists and hasMessages(1) is true.
		if (_doc == null || _doc.getRoot() == null) {
			htmlWriter.write("<h1>Web Site Model not initialized.</h1>\n");
		} else if (_doc.hasMessages(1)) {
			htmlWriter.write("<h1>Web Site Model has errors.</h1>\n");
			htmlWriter.write("<pre>\n");
			_doc.dumpMessages(1, new PrintWriter(htmlWriter));
			htmlWriter.write("</pre>\n");
		}

		if (_initException != null) {
			renderStack(iRequest, iResponse, htmlWriter, _initException) ;
		}

		htmlWriter.write("</body>");
		htmlWriter.write("</html>");

		// Flushed, not closed, so the response stream stays open for the container.
		htmlWriter.flush();
	} // renderInitErrors()
	
	
	private void renderStackPage(HttpServletRequest iRequest,
			HttpServletResponse iResponse, Throwable iThrowable) throws IOException {

		// Under the servlet API, getOutputStream throws IllegalStateException if getWriter was
		// already called on this response, and output already sent stays on the page.
		Writer htmlWriter = new OutputStreamWriter(iResponse.getOutputStream(), getCharSet());

		htmlWriter.write("<html>\n");
		htmlWriter.write("<head>\n");
		htmlWriter.write("<title>Error</title>\n");
		htmlWriter
		.write("<meta http-equiv='content-type' content='text/html;charset="
				+ getCharSet() + "'>\n");
		htmlWriter.write("</head>\n");

		htmlWriter.write("<body bgcolor='#FFFFFF' style='font-family: Verdana' text='#192c8f'>\n");
		renderStack(iRequest, iResponse, htmlWriter, iThrowable) ;
		htmlWriter.write("</body>\n");
		htmlWriter.write("</html>\n");
		htmlWriter.flush();
	}
	

	private void renderStack(HttpServletRequest iRequest,
			HttpServletResponse iResponse, Writer writer, Throwable e) throws IOException {

		// The heading shows the message, or the class name when the message is null.
		writer
		.write("<h3 style='color: #990000;'>"
				+ escapeHtml((e.getMessage() == null) ? e.getClass().getName() : e
						.getMessage()) + "</h3>\n");

		writer.write("Exception type : " + escapeHtml(e.getClass().getName())
				+ "<BR>\n");

		// The first line of printStackTrace output is the exception summary, which both token
		// loops below skip.
		StringWriter stackInString = new StringWriter();
		PrintWriter print = new PrintWriter(stackInString);
		e.printStackTrace(print);
		print.close();

		StringTokenizer tokens = new StringTokenizer(stackInString.toString(), "\n"); //$NON-NLS-1$
		if (tokens.hasMoreElements()) {
			tokens.nextElement();
		}

		String token;
		// Stops at the first "at " line, the frame that threw; "at a.B.c(B.java:5)" is shown as
		// "a.B.c(B.java:5)".
		while (tokens.hasMoreElements()) {
			token = tokens.nextToken().trim();
			if (token.startsWith("at ")) { //$NON-NLS-1$
				token = token.substring(3);
				writer
				.write("Exception thrown in :<BR><A style='color: #990000;'>" + escapeHtml(token) + "</A>\n<P>"); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			}
		}

		tokens = new StringTokenizer(stackInString.toString(), "\n"); //$NON-NLS-1$
		writer.write("Stack trace :<BR><UL>\n"); //$NON-NLS-1$
		if (tokens.hasMoreElements()) {
			tokens.nextElement();
		}
		// Lists frames until the first reflective invoke or HttpServlet.service frame, cutting off
		// the container's part; lines without "at ", such as "Caused by:" or "... 3 more", are
		// skipped.
		while (tokens.hasMoreElements()) {
			token = tokens.nextToken().trim();
			if (token.startsWith("at ")) { //$NON-NLS-1$
				token = token.substring(3);
				if ((token.indexOf("java.lang.reflect.Method.invoke") < 0) //$NON-NLS-1$
						&& (token.indexOf("javax.servlet.http.HttpServlet.service") < 0)) { //$NON-NLS-1$
					writer.write("<LI>" + escapeHtml(token) + "</LI>\n"); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					break;
				}
			}
		}

		writer
		.write("</UL>\n"); //$NON-NLS-1$
		writer
		.write("<A style='text-decoration: underline; cursor: hand;' onClick='stack.style.visibility=\"visible\";'>Show Full Stack</A><BR>\n"); //$NON-NLS-1$
		writer
		.write("<PRE id=stack style='visibility: hidden;'>\n"); //$NON-NLS-1$

		// The full escaped trace sits in a hidden block that the link above makes visible through
		// a script.
		writer.write(escapeHtml(stackInString.toString()));

		writer
		.write("\n</PRE>\n"); //$NON-NLS-1$

		writer.flush();
	}

	/**
	 * Returns "" for null. Escapes the five characters significant in HTML text and quoted
	 * attributes, e.g. "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;".
	 */
	private static String escapeHtml(String iText) {
		if (iText == null) {
			return "";
		}
		StringBuffer buf = new StringBuffer(iText.length());
		for (int i = 0; i < iText.length(); i++) {
			char c = iText.charAt(i);
			switch (c) {
			case '<': buf.append("&lt;"); break;
			case '>': buf.append("&gt;"); break;
			case '&': buf.append("&amp;"); break;
			case '"': buf.append("&quot;"); break;
			case '\'': buf.append("&#39;"); break;
			default: buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * Checks model resource paths against the servlet context while the XML model is being built.
	 */
	public class J2EEValidator implements IValidationSupport {
		private ServletContext _ctx;

		public J2EEValidator(ServletContext iServletContext) {
			_ctx = iServletContext;
		}

		public ServletContext getServletContext() {
			return (_ctx);
		}

		public boolean checkResource(String iResourcePath) {
			// With no context, or no path to check, the resource counts as present.
			if (_ctx == null) {
				return (true);
			}

			if (iResourcePath == null) {
				return (true);
			}

			// Makes the path context-relative, e.g. "img/a.png" becomes "/img/a.png".
			if (!iResourcePath.startsWith("/")) { //$NON-NLS-1$
				iResourcePath = "/" + iResourcePath; //$NON-NLS-1$
			}

			try {
				// Present means the context returns a URL; a malformed path counts as absent.
				return (_ctx.getResource(iResourcePath) != null);
			} catch (MalformedURLException e) {
				return (false);
			}
		}
	}

}
