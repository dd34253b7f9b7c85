/*
 * Checks the pages that DefaultErrorHandler builds for two kinds of failure. User's OnLoad calls
 * b.refuse() and is shown as a user message with an OK link. Tech's OnLoad calls b.fail() and is
 * shown with its message, cause chain and stack trace. site builds a fresh TestSite with the given
 * handler. The last test traces where the OK link points: NextUrl, the request paths or the
 * referer header.
 */
package org.ow2.opensuit.xml.base.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.spy;

import org.junit.Test;
import org.ow2.opensuit.TestSite;
import org.ow2.opensuit.core.impl.file.fake_j2ee.FakeRequest;

public class ErrorHandlerTest {

	private static TestSite site(String iHandler) throws Exception {
		return new TestSite("<Page Name='User'><Title>U</Title><Context><Definition><OnLoad><Do>${b.refuse()}</Do>"
				+ "</OnLoad></Definition></Context></Page><Page Name='Tech'><Title>T</Title><Context><Definition>"
				+ "<OnLoad><Do>${b.fail()}</Do></OnLoad></Definition></Context></Page>",
				"<Beans><Bean Name='b' Scope='Request' Class='org.ow2.opensuit.TestBean'/></Beans><ErrorHandler>"
						+ iHandler + "</ErrorHandler>");
	}

	@Test
	public void showsTheMessageOfAUserError() throws Exception {
		// The OK link's URL is HTML-escaped, and a user error shows no stack trace.
		String page = site("<DefaultErrorHandler/>").get("/User");
		assertEquals("Sorry", TestSite.title(page));
		assertTrue(page, page.contains("<p class='message'>\nYou are not allowed to see this page.</p>"));
		assertTrue(page, page.contains("<li><a href='/next?a=1&amp;b=2'>OK</a></li>"));
		assertFalse(page, page.contains("stack"));
	}

	@Test
	public void showsTheCauseAndStackOfATechnicalError() throws Exception {
		String page = site("<DefaultErrorHandler/>").get("/Tech");
		assertEquals("Error", TestSite.title(page));
		assertTrue(page, page.contains("<dt><strong>Message:</strong></dt>\n<dd>An unexpected error occurred.</dd>\n"
				+ "<dt><strong>Cause:</strong></dt>\n<dd>An unexpected error occurred.</dd>"));
		assertTrue(page, page.contains(">Show details</a>"));
		// Both exceptions of the cause chain appear, together with the TestBean.fail stack frame.
		assertTrue(page, page.contains("<dt><strong>java.lang.IllegalStateException: boom</strong></dt>"));
		assertTrue(page, page.contains("<dt><strong>java.lang.IllegalArgumentException: disk full</strong></dt>"));
		assertTrue(page, page.contains("org.ow2.opensuit.TestBean.fail("));
	}

	@Test
	public void choosesTheNextUrl() throws Exception {
		String page = site("<DefaultErrorHandler NextUrl='/home'/>").get("/User");
		assertTrue(page, page.contains("<a href='/home'>OK</a>"));

		TestSite site = site("<DefaultErrorHandler/>");
		// The request is spied with Mockito so the context and servlet paths can be stubbed; with
		// no NextUrl and no referer, the OK link is their concatenation /ctx/site.
		FakeRequest request = spy(site.request("/Tech"));
		doReturn("/ctx").when(request).getContextPath();
		doReturn("/site").when(request).getServletPath();
		page = site.serve(request);
		assertTrue(page, page.contains("<a href='/ctx/site'>OK</a>"));

		// Once a referer header is present it wins over the paths, and its quotes are escaped as
		// &#39; in the href.
		doReturn("/from?x='1'").when(request).getHeader("referer");
		page = site.serve(request);
		assertTrue(page, page.contains("<a href='/from?x=&#39;1&#39;'>OK</a>"));
	}
}
