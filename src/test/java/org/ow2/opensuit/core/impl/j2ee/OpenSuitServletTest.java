/*
 * Tests the servlet from init to service, using mocked config, context and response. start and
 * startWith build a servlet from an init parameter and a context that may hold a model file. serve
 * runs one request with a fresh session and returns what was written, bytes first and then text.
 * Like a container, it refuses the second output kind once the page has taken the first. The tests
 * cover init errors shown as a page, the charset chosen from the locale config, the example web
 * app under src/main/webapp giving no messages, and the stack page when a bean method throws.
 */
package org.ow2.opensuit.core.impl.j2ee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.ow2.opensuit.TestSite;
import org.ow2.opensuit.core.impl.file.fake_j2ee.FakeRequest;
import org.ow2.opensuit.core.impl.file.fake_j2ee.FakeSession;
import org.ow2.opensuit.xmlmap.XmlInstantiator;

public class OpenSuitServletTest {
	private ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private StringWriter text = new StringWriter();
	private HttpServletResponse response = mock(HttpServletResponse.class);

	/** Starts a servlet whose "xml" parameter is iXmlParam, the file at /WEB-INF/site.xml holding iModel. */
	private OpenSuitServlet start(String iXmlParam, String iModel) throws Exception {
		// With a null model the context returns null for the file, which gives the not-found
		// error.
		URL url = (iModel == null) ? null : TestSite.write(iModel);
		ServletContext context = mock(ServletContext.class);
		when(context.getResource("/WEB-INF/site.xml")).thenReturn(url);
		return startWith(iXmlParam, context);
	}

	private OpenSuitServlet startWith(String iXmlParam, ServletContext context) throws Exception {
		ServletConfig config = mock(ServletConfig.class);
		when(config.getServletContext()).thenReturn(context);
		when(config.getInitParameter("xml")).thenReturn(iXmlParam);
		OpenSuitServlet servlet = new OpenSuitServlet();
		servlet.init(config);
		return servlet;
	}

	/** Like a container, the response refuses getOutputStream once getWriter was called, and the reverse. */
	private String serve(OpenSuitServlet iServlet, String iUrl) throws Exception {
		// A one-element array, so the lambdas can record which output was taken first.
		String[] taken = { null };
		ServletOutputStream stream = new ServletOutputStream() {
			public void write(int b) {
				bytes.write(b);
			}
		};
		PrintWriter writer = new PrintWriter(text, true);
		// Each call records its output kind; asking for the other kind afterwards throws an
		// IllegalStateException named after the first, e.g. WRITER.
		doAnswer(i -> take(taken, "stream", stream)).when(response).getOutputStream();
		doAnswer(i -> take(taken, "writer", writer)).when(response).getWriter();
		// The buffers are fields shared across calls, so they are cleared before each request.
		bytes.reset();
		text.getBuffer().setLength(0);
		iServlet.service(new FakeRequest(iUrl, new FakeSession(null), Locale.ENGLISH, "UTF-8"), response);
		// Bytes come first in the result, so anything written through the writer appears after the
		// stream's output, whatever order the writes happened in.
		return bytes.toString("UTF-8") + text;
	}

	private static Object take(String[] iTaken, String iWhich, Object iOutput) {
		if ((iTaken[0] != null) && !iTaken[0].equals(iWhich)) {
			throw new IllegalStateException(iTaken[0].toUpperCase());
		}
		iTaken[0] = iWhich;
		return iOutput;
	}

	@Test
	public void showsTheInitializationErrors() throws Exception {
		// Without an xml parameter the page reports it, with the quote HTML-escaped as &#39;.
		String page = serve(start(null, null), "/");
		assertTrue(page, page.contains("<h1>Web Site Model not initialized.</h1>"));
		assertTrue(page, page.contains("Init Parameter &#39;xml&#39; unspecified."));

		page = serve(start("/WEB-INF/site.xml", null), "/");
		assertTrue(page, page.contains("xml file &#39;/WEB-INF/site.xml&#39; not found."));

		// A model that builds but has an invalid attribute value gives the errors page, listing
		// the message in dumpMessages form: level, path@attribute, then the text.
		page = serve(start("/WEB-INF/site.xml", "<TestModel Scope='Daily'/>"), "/");
		assertTrue(page, page.contains("<h1>Web Site Model has errors.</h1>"));
		assertTrue(page, page.contains("ERROR /TestModel@Scope: Invalid value 'Daily'."));
	}

	@Test
	public void servesAPageInTheCharsetOfTheUsersLocaleConfig() throws Exception {
		String page = serve(start("/WEB-INF/site.xml", "<Application><Pages>"
				+ "<Page Name='Home'><Title>Caf\u00e9</Title><Context><Definition/></Context></Page></Pages>"
				+ "<LocalePolicy><Fixed Language='fr' Country='FR'/></LocalePolicy><LocaleConfigs>"
				+ "<LocaleConfig Language='en' CharSet='UTF-8'/><LocaleConfig Language='fr' CharSet='ISO-8859-1'/>"
				+ "</LocaleConfigs></Application>"), "/");
		// The fixed fr_FR locale picks the ISO-8859-1 config, which shows both in the response
		// content type and in the page's meta tag.
		verify(response).setContentType("text/html;charset=ISO-8859-1");
		verify(response).setLocale(Locale.FRANCE);
		assertTrue(page, page.contains("content='text/html;charset=ISO-8859-1'"));
		assertTrue(page, page.contains("<title>Caf\u00e9</title>"));
		assertTrue(page, page.contains("<h1>Caf\u00e9</h1>"));
	}

	@Test
	public void servesTheExampleSite() throws Exception {
		ServletContext context = mock(ServletContext.class);
		// Resources are read from the project's webapp folder, so the real site.xml and its images
		// are used.
		when(context.getResource(anyString())).thenAnswer(i -> {
			File file = new File("src/main/webapp" + i.getArgument(0));
			return file.exists() ? file.toURI().toURL() : null;
		});
		OpenSuitServlet servlet = startWith("/WEB-INF/site.xml", context);
		String page = serve(servlet, "/");
		assertTrue(page, page.contains("<title>Catalog</title>"));
		assertTrue(page, page.contains("<img src='/img/item.svg' alt=''/>Pen</a>"));
		// The model is built a second time directly, to check that it yields no message of any
		// level.
		XmlInstantiator doc = XmlInstantiator.instantiate(context.getResource("/WEB-INF/site.xml"),
				servlet.new J2EEValidator(context));
		StringWriter messages = new StringWriter();
		doc.dumpMessages(3, new PrintWriter(messages));
		assertEquals("", messages.toString());
	}

	@Test
	public void showsTheStackPageWithoutErrorHandler() throws Exception {
		OpenSuitServlet servlet = start("/WEB-INF/site.xml", "<Application><Pages>"
				+ "<Page Name='Home'><Title>Home</Title><Context><Definition><OnLoad><Do>${b.fail()}</Do></OnLoad>"
				+ "</Definition></Context></Page>"
				+ "<Page Name='Cell'><Title>Cell</Title><Context><Definition/></Context><Body><Table Name='t'>"
				+ "<Rows>${b.rows}</Rows><Columns><TextColumn><Text>${b.fail()}</Text></TextColumn></Columns>"
				+ "</Table></Body></Page></Pages>" + TestSite.LOCALE
				+ "<Beans><Bean Name='b' Class='org.ow2.opensuit.TestBean'/></Beans></Application>");
		String page = serve(servlet, "/Home");
		assertTrue(page, page.startsWith("<html>\n<head>\n<title>Error</title>"));
		assertTrue(page, page.contains("<h3 style='color: #990000;'>boom</h3>"));
		// The stack page names the bean method that threw.
		assertTrue(page, page.contains("Exception thrown in :<BR><A style='color: #990000;'>org.ow2.opensuit.TestBean.fail("));

		// A failing cell: the stack page follows what the page wrote so far.
		page = serve(servlet, "/Cell");
		// The error from the failing cell comes after the page heading, so the stack page is
		// appended to the partial output instead of replacing it.
		assertTrue(page, page.indexOf("<h1>Cell</h1>") < page.indexOf("<title>Error</title>"));
		assertTrue(page, page.contains("<h1>Cell</h1>"));
		assertTrue(page, page.contains("<h3 style='color: #990000;'>boom</h3>"));
	}
}
