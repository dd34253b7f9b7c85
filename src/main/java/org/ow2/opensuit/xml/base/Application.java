/*
 * Serves one request for a site model. It picks the locale and its LocaleConfig, stores both in
 * the user's OpenSuitSession, then sets the request encoding and the content type. It then renders
 * the page into an in-memory buffer through a response wrapper and writes the buffer out at the
 * end. On failure, the ErrorHandler renders into the same buffer if one is configured; otherwise
 * the partial page is sent through the output stream and the exception is rethrown. As an
 * IBeanProvider, it asks its bean sources in order and returns the first non-null answer.
 */
package org.ow2.opensuit.xml.base;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.ow2.opensuit.core.session.OpenSuitSession;
import org.ow2.opensuit.core.util.HtmlUtils;
import org.ow2.opensuit.xml.base.binding.IDataSource;
import org.ow2.opensuit.xml.base.error.ErrorHandler;
import org.ow2.opensuit.xml.base.locale.ILocaleSelector;
import org.ow2.opensuit.xml.base.locale.LocaleConfig;
import org.ow2.opensuit.xml.base.page.IPage;
import org.ow2.opensuit.xml.interfaces.IBeanProvider;
import org.ow2.opensuit.xml.interfaces.IRequestProcessor;
import org.ow2.opensuit.xmlmap.annotations.XmlChild;
import org.ow2.opensuit.xmlmap.annotations.XmlChildren;
import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;
import org.ow2.opensuit.xmlmap.interfaces.IInitializable;
import org.ow2.opensuit.xmlmap.interfaces.IInitializationSupport;

/**
 * The root of a site model. Serves the page named by the request's path info (the first page
 * without one) as an HTML document in the charset of the user's LocaleConfig.
 */
@XmlDoc("The web application: its pages, its locale settings, its beans and its error handler.")
@XmlElement
public class Application implements IRequestProcessor, IBeanProvider, IInitializable {

	//==== STRUCT

	@XmlDoc("The pages; the first one is served when the URL names none.")
	@XmlChildren(name = "Pages")
	private IPage[] pages;
	@XmlDoc("Chooses the user's locale.")
	@XmlChild(name = "LocalePolicy")
	private ILocaleSelector localePolicy;
	@XmlDoc("The settings of each locale; the first one is the default.")
	@XmlChildren(name = "LocaleConfigs")
	private LocaleConfig[] localeConfigs;
	@XmlDoc("The beans of the whole application.")
	@XmlChildren(name = "Beans", minOccurs = 0)
	private IDataSource[] beans;
	@XmlDoc("Shows the errors thrown by the pages. Without it, they reach the servlet's stack page.")
	@XmlChild(name = "ErrorHandler", required = false)
	private ErrorHandler errorHandler;

	//==== INTERFACE

	public void initialize(IInitializationSupport initSupport, Object additionalSupport) {
		// The beans are initialized first, so the expressions of the pages know their types.
		for (int i = 0; (beans != null) && (i < beans.length); i++) {
			initSupport.initialize(beans[i]);
		}
	}

	public void service(HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception {
		Locale locale = getLocale(iRequest);
		LocaleConfig config = getLocaleConfig(locale);
		OpenSuitSession.getSession(iRequest).setLocale(locale, config);
		// This must run before the page reads any parameter, since a request decodes its
		// parameters with the encoding set at that first read.
		iRequest.setCharacterEncoding(config.getCharSet());
		iResponse.setLocale(locale);
		iResponse.setContentType("text/html;charset=" + config.getCharSet());

		String pathInfo = iRequest.getPathInfo();
		// A path info of "/Detail" looks up the page named "Detail" by exact, case-sensitive name;
		// null or "/" selects pages[0].
		IPage page = ((pathInfo == null) || pathInfo.equals("/")) ? pages[0] : getPage(pathInfo.substring(1));
		if (page == null) {
			// An unknown page name gets a 404 with nothing written.
			iResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		// The page is written into a buffer: when it fails without an ErrorHandler, the servlet's
		// stack page follows it through getOutputStream, which a container refuses after getWriter.
		StringWriter buffer = new StringWriter();
		final PrintWriter w = new PrintWriter(buffer);
		// Only getWriter is redirected to the buffer; every other call, getOutputStream included,
		// goes straight to iResponse.
		HttpServletResponse response = new HttpServletResponseWrapper(iResponse) {
			public PrintWriter getWriter() {
				return w;
			}
		};
		try {
			// preRender runs before the head is written, so a failure there leaves the buffer
			// empty.
			page.preRender(iRequest);
			writeHead(w, config, page.getTitle(iRequest));
			page.render(iRequest, response);
		} catch (Exception e) {
			if (errorHandler == null) {
				// The buffered part of the page is sent in the LocaleConfig's charset, then the
				// exception propagates to the caller.
				Writer out = new OutputStreamWriter(iResponse.getOutputStream(), config.getCharSet());
				out.write(buffer.toString());
				out.flush();
				throw e;
			}
			// The ErrorHandler reads the exception from this request attribute. If the handler
			// itself throws, service exits and nothing is sent.
			iRequest.setAttribute(ErrorHandler.ERROR_ATTR_NAME, e);
			errorHandler.preRender(iRequest);
			writeHead(w, config, errorHandler.getTitle(iRequest));
			errorHandler.render(iRequest, response);
		}
		w.println("</body>");
		w.println("</html>");
		// PrintWriter over a StringWriter writes through without its own buffer, so the buffer
		// already holds everything printed to w.
		iResponse.getWriter().write(buffer.toString());
		iResponse.getWriter().flush();
	}

	//==== SELF

	/**
	 * @return the page named iName, or null
	 */
	public IPage getPage(String iName) {
		for (int i = 0; (pages != null) && (i < pages.length); i++) {
			if (pages[i].getName().equals(iName)) {
				return pages[i];
			}
		}
		return null;
	}

	/**
	 * @return the LocalePolicy's locale, or the first LocaleConfig's when it gives none
	 */
	public Locale getLocale(HttpServletRequest iRequest) {
		Locale locale = localePolicy.getLocale(iRequest);
		// A null from the LocalePolicy falls back to the locale of the first LocaleConfig.
		return (locale == null) ? localeConfigs[0].getLocale() : locale;
	}

	/**
	 * @return the LocaleConfig of the same language and country, else of the same language, else
	 *         the first
	 */
	public LocaleConfig getLocaleConfig(Locale iLocale) {
		for (LocaleConfig config : localeConfigs) {
			// With configs fr_FR and en, a request for en_US finds no exact match and then takes
			// en by language; a request for de takes fr_FR, the first.
			if (config.getLocale().equals(iLocale)) {
				return config;
			}
		}
		for (LocaleConfig config : localeConfigs) {
			if (config.getLocale().getLanguage().equals(iLocale.getLanguage())) {
				return config;
			}
		}
		return localeConfigs[0];
	}

	//==== IBEANPROVIDER

	public Class<?> getBeanType(String iName) throws UnresolvedBeanError {
		for (int i = 0; (beans != null) && (i < beans.length); i++) {
			// Sources are asked in declaration order and the first non-null type wins; null means
			// that no source knows the name.
			Class<?> c = beans[i].getBeanType(iName);
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	public Type getBeanGenericType(String iName) throws UnresolvedBeanError {
		for (int i = 0; (beans != null) && (i < beans.length); i++) {
			Type t = beans[i].getBeanGenericType(iName);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	public Object getBeanValue(HttpServletRequest iRequest, String iName) throws Exception {
		for (int i = 0; (beans != null) && (i < beans.length); i++) {
			// A bean whose value is null cannot be told apart from an unknown name, so the later
			// sources are asked too.
			Object o = beans[i].getBeanValue(iRequest, iName);
			if (o != null) {
				return o;
			}
		}
		return null;
	}

	//==== PRIVATE

	private static void writeHead(PrintWriter w, LocaleConfig iConfig, String iTitle) {
		w.println("<html>");
		w.println("<head>");
		// The charset is repeated in the document itself so that a page saved as a file, as
		// FileRenderer does, still declares its encoding.
		w.println("<meta http-equiv='content-type' content='text/html;charset=" + iConfig.getCharSet() + "'>");
		// The title is HTML-escaped, and a null title gives an empty one.
		w.println("<title>" + HtmlUtils.encode2HTML(iTitle) + "</title>");
		w.println("</head>");
		w.println("<body>");
	}
}
