/*
 * Test helper that writes model XML to a temporary file and builds it with the servlet's validator
 * over a mocked web application. It then serves the resulting Application's pages into a string.
 * Each request takes the helper's current locale field, so a test can change that field between
 * calls.
 */
package org.ow2.opensuit;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ow2.opensuit.core.impl.file.fake_j2ee.FakeRequest;
import org.ow2.opensuit.core.impl.file.fake_j2ee.FakeSession;
import org.ow2.opensuit.core.impl.j2ee.OpenSuitServlet;
import org.ow2.opensuit.xml.base.Application;
import org.ow2.opensuit.xmlmap.XmlInstantiator;

/**
 * Test helper: a model built from XML text, whose pages are served with fake requests of one
 * session. The web application holds the images img/a*.
 */
public class TestSite {
	/**
	 * Fixed English locale with a UTF-8 charset, inserted after the pages by the two-argument
	 * constructor.
	 */
	public static final String LOCALE = "<LocalePolicy><Fixed Language='en'/></LocalePolicy>"
			+ "<LocaleConfigs><LocaleConfig Language='en' CharSet='UTF-8'/></LocaleConfigs>";
	public static final String ERROR_HANDLER = "<ErrorHandler><DefaultErrorHandler/></ErrorHandler>";

	public final XmlInstantiator doc;
	public FakeSession session = new FakeSession(null);
	public Locale locale = Locale.ENGLISH;

	/** A model of these pages, then other Application children. */
	public TestSite(String iPages, String iMore) throws Exception {
		// e.g. new TestSite(pages, TestSite.ERROR_HANDLER) builds
		// <Application><Pages>pages</Pages>, then LOCALE, then the error handler.
		this("<Application><Pages>" + iPages + "</Pages>" + LOCALE + iMore + "</Application>");
	}

	public TestSite(String iXml) throws Exception {
		doc = load(iXml);
	}

	public static URL write(String iXml) throws Exception {
		File file = File.createTempFile("site", ".xml");
		// The file is removed only when the JVM exits, so its URL stays readable while the model
		// is built.
		file.deleteOnExit();
		Files.write(file.toPath(), iXml.getBytes(StandardCharsets.UTF_8));
		return file.toURI().toURL();
	}

	public static XmlInstantiator load(String iXml) throws Exception {
		// Only paths starting with /img/a exist, so a resource check on /img/a.png passes and one
		// on /img/b.png fails.
		return XmlInstantiator.instantiate(write(iXml), new OpenSuitServlet().new J2EEValidator(webApp("/img/a")));
	}

	/** A web application holding the resources whose path starts with iPrefix. */
	public static ServletContext webApp(String iPrefix) throws Exception {
		ServletContext context = mock(ServletContext.class);
		when(context.getResource(anyString())).thenAnswer(
				i -> ((String) i.getArgument(0)).startsWith(iPrefix) ? new URL("file:/resource") : null);
		return context;
	}

	public Application app() {
		return (Application) doc.getRoot();
	}

	public String messages() {
		StringWriter w = new StringWriter();
		// Level 3 includes errors, warnings and infos.
		doc.dumpMessages(3, new PrintWriter(w));
		return w.toString();
	}

	public FakeRequest request(String iUrl) {
		return new FakeRequest(iUrl, session, locale, "UTF-8");
	}

	public String get(String iUrl) throws Exception {
		return serve(request(iUrl));
	}

	public String serve(HttpServletRequest iRequest) throws Exception {
		StringWriter out = new StringWriter();
		HttpServletResponse response = mock(HttpServletResponse.class);
		when(response.getWriter()).thenReturn(new PrintWriter(out, true));
		when(response.getLocale()).thenReturn(Locale.ENGLISH);
		app().service(iRequest, response);
		return out.toString();
	}

	/** @return the text of the page's title element */
	public static String title(String iHtml) {
		// Adding 7 skips the "<title>" tag; this throws if the HTML has no title element.
		return iHtml.substring(iHtml.indexOf("<title>") + 7, iHtml.indexOf("</title>"));
	}
}
