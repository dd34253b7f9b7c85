/*
 * Checks the page context lifecycle on a TestSite of five pages. List owns a local bean. Item
 * extends List with an id parameter, a local bean and OnLoad/OnQuit actions, and Edit shares
 * Item's context. Admin has an authorization expression, and Scopes shows one bean per scope.
 * Titles print bean serials, so comparing a serial between requests tells whether a bean instance
 * was kept or recreated.
 */
package org.ow2.opensuit.core.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.ow2.opensuit.TestBean;
import org.ow2.opensuit.TestSite;
import org.ow2.opensuit.core.impl.file.fake_j2ee.FakeSession;

public class PageContextTest {
	private static final String BEAN = " Class='org.ow2.opensuit.TestBean'";
	private TestSite site;

	@Before
	public void setUp() throws Exception {
		// TestBean counts loads and quits in static fields, so without this reset one test's calls
		// would leak into the next.
		TestBean.loads = 0;
		TestBean.quits = 0;
		site = new TestSite("<Page Name='List'><Title>List ${list.serial}</Title><Context><Definition>"
				+ "<LocalBeans><Bean Name='list'" + BEAN + "/></LocalBeans></Definition></Context></Page>"
				+ "<Page Name='Item'><Title>Item ${item.id} ${item.serial} ${list.serial}</Title><Context>"
				+ "<Definition Extends='List'><InputParameters><UrlParameterDef Name='id'/></InputParameters>"
				+ "<LocalBeans><Bean Name='item'" + BEAN + "/></LocalBeans>"
				+ "<OnLoad><Do>${item.load(id)}</Do></OnLoad><OnQuit><Do>${item.quit()}</Do></OnQuit>"
				+ "</Definition></Context></Page>"
				+ "<Page Name='Edit'><Title>Edit ${item.id} ${item.serial}</Title><Context><Shared Page='Item'/></Context></Page>"
				+ "<Page Name='Admin'><Title>Admin</Title><Context><Definition>"
				+ "<Authorization>${app.allowed}</Authorization></Definition></Context></Page>"
				+ "<Page Name='Scopes'><Title>${req.serial} ${ses.serial} ${app.serial}</Title><Context><Definition/></Context></Page>",
				"<Beans><Bean Name='req' Scope='Request'" + BEAN + "/><Bean Name='ses' Scope='Session'" + BEAN + "/>"
						+ "<Bean Name='app' Scope='Application'" + BEAN + "/></Beans>" + TestSite.ERROR_HANDLER);
		// Fails, printing the site's messages, when loading the document reported any message at
		// level 2.
		assertFalse(site.messages(), site.doc.hasMessages(2));
	}

	/**
	 * Splits the title on spaces, so for Item, index 0 is the word Item, 1 the id, 2 the item bean
	 * serial and 3 the list bean serial.
	 */
	private String[] title(String iUrl) throws Exception {
		return TestSite.title(site.get(iUrl)).split(" ");
	}

	@Test
	public void keepsTheContextWhileItsParametersStayTheSame() throws Exception {
		String[] first = title("/Item?id=1");
		assertEquals("1", first[1]);
		assertEquals(1, TestBean.loads);
		// Asking again with the same id keeps both beans and does not run OnLoad again.
		String[] again = title("/Item?id=1");
		assertEquals(first[2], again[2]);
		assertEquals(first[3], again[3]);
		assertEquals(1, TestBean.loads);

		// the Shared page uses the same context
		String[] edit = title("/Edit?id=1");
		assertEquals(first[2], edit[2]);
		assertEquals(1, TestBean.loads);

		// A new id quits the old Item context (quits becomes 1) and loads a new item bean (loads
		// becomes 2).
		String[] other = title("/Item?id=2");
		assertEquals("2", other[1]);
		assertNotEquals(first[2], other[2]);
		// the extended context is kept
		assertEquals(first[3], other[3]);
		assertEquals(1, TestBean.quits);
		assertEquals(2, TestBean.loads);

		// List's title has the list serial at index 1; leaving Item for List runs OnQuit a second
		// time.
		assertEquals(first[3], title("/List")[1]);
		assertEquals(2, TestBean.quits);
	}

	@Test
	public void refusesAMissingParameterAndAnUnauthorizedContext() throws Exception {
		// Without id the context is refused before OnLoad, so loads stays 0.
		String page = site.get("/Item");
		assertTrue(page, page.contains("The page needs the parameter id."));
		assertEquals(0, TestBean.loads);
		// Admin's authorization expression does not allow the page here, so the error page shows
		// the refusal message.
		page = site.get("/Admin");
		assertTrue(page, page.contains("You are not allowed to see this page."));
	}

	@Test
	public void keepsEachBeanForItsScope() throws Exception {
		// Index 0 is the request bean, 1 the session bean and 2 the application bean. A second
		// request gets a new request bean but keeps the session one. A new FakeSession gets a new
		// session bean but keeps the application one.
		String[] first = title("/Scopes");
		String[] second = title("/Scopes");
		assertNotEquals(first[0], second[0]);
		assertEquals(first[1], second[1]);
		site.session = new FakeSession(null);
		String[] otherUser = title("/Scopes");
		assertNotEquals(first[1], otherUser[1]);
		assertEquals(first[2], otherUser[2]);
	}

	@Test
	public void checksTheExpressionsTypes() throws Exception {
		// Each expression is wrong in a different way: a non-boolean authorization, an unknown
		// property, a call with too many arguments and an unclosed call. Bean c names a missing
		// class, and each fault must show up in the load messages.
		TestSite bad = new TestSite("<Page Name='P'><Title>${b.serial}</Title><Context><Definition>"
				+ "<Authorization>${b.serial}</Authorization><OnLoad><Do>${b.nothing}</Do><Do>${b.load('a', 'b')}</Do>"
				+ "<Do>${b.load('a'}</Do></OnLoad></Definition></Context></Page>",
				"<Beans><Bean Name='b' Scope='Request'" + BEAN + "/><Bean Name='c' Class='no.Such'/></Beans>");
		String messages = bad.messages();
		assertTrue(messages, messages.contains("Definition@Authorization: Expression ${b.serial} has invalid type: boolean expected."));
		assertTrue(messages, messages.contains("no property 'nothing' in org.ow2.opensuit.TestBean."));
		assertTrue(messages, messages.contains("no method 'load' in org.ow2.opensuit.TestBean."));
		assertTrue(messages, messages.contains("')' expected at 12."));
		assertTrue(messages, messages.contains("Bean[2]@Class: Class 'no.Such' not found."));
	}
}
