/*
 * Checks the URLs that GoTo actions build from table rows on three pages. List links each row to
 * Item, passing the row's price as id and the current view point as from. Item links to Edit,
 * which shares Item's context. Edit links back to List with a parameter whose value is null. Every
 * page renders a table of the request bean's rows, with the GoTo on the row text.
 */
package org.ow2.opensuit.xml.base.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.ow2.opensuit.TestSite;
import org.ow2.opensuit.core.impl.UrlWatcher;

public class NavigationTest {
	private TestSite site;

	/**
	 * Builds a page whose single column puts iOnClick on the row text, so each row renders as a
	 * link.
	 */
	private static String page(String iName, String iContext, String iOnClick) {
		return "<Page Name='" + iName + "'><Title>" + iName + "</Title><Context>" + iContext + "</Context><Body>"
				+ "<Table Name='t'><Rows>${b.rows}</Rows><Columns><TextColumn><Text>${row.name}</Text><OnClick>"
				+ iOnClick + "</OnClick></TextColumn></Columns></Table></Body></Page>";
	}

	@Before
	public void setUp() throws Exception {
		site = new TestSite(page("List", "<Definition/>", "<GoTo Page='Item'><Parameters>"
				+ "<DynParam Name='id'><Value>${row.price}</Value></DynParam><ViewPointParam Name='from'/></Parameters></GoTo>")
				+ page("Item", "<Definition><InputParameters><UrlParameterDef Name='id'/>"
						+ "<UrlParameterDef Name='from' Optional='true'/></InputParameters></Definition>",
						"<GoTo Page='Edit'><Parameters><DynParam Name='tab'><Value>main</Value></DynParam></Parameters></GoTo>")
				+ page("Edit", "<Shared Page='Item'/>", "<GoTo Page='List'><Parameters>"
						+ "<DynParam Name='lang'><Value>${b.noLocale}</Value></DynParam></Parameters></GoTo>"),
				"<Beans><Bean Name='b' Scope='Request' Class='org.ow2.opensuit.TestBean'/></Beans>");
		assertFalse(site.messages(), site.doc.hasMessages(2));
	}

	@Test
	public void buildsTheUrlOfTheTargetPage() throws Exception {
		// a DynParam from the row and the current view point, values encoded
		String page = site.get("/List?q=a%20b");
		// The space in the view point becomes + inside it, then the whole URL is percent-encoded
		// into from, so + shows as %2B.
		assertTrue(page, page.contains("<a href='/Item?id=3&amp;from=%2FList%3Fq%3Da%2Bb'>b&lt;c</a>"));
		// the input parameters of the shared context are carried over
		page = site.get("/Item?id=3&from=%2FList");
		assertTrue(page, page.contains("<a href='/Edit?id=3&amp;from=%2FList&amp;tab=main'>"));
		// not into another context; a null DynParam is left out
		page = site.get("/Edit?id=3&from=%2FList&tab=main");
		assertTrue(page, page.contains("<a href='/List'>"));
	}

	@Test
	public void anInstalledWatcherCollectsTheProducedUrls() throws Exception {
		// The watcher records each URL produced while installed; uninstalling in finally keeps it
		// from seeing URLs of other tests.
		UrlWatcher watcher = new UrlWatcher();
		watcher.install();
		try {
			site.get("/List");
		} finally {
			watcher.uninstall();
		}
		// The first recorded URLs are the page's own URL and then the first row's link.
		assertEquals(Arrays.asList("/List", "/Item?id=3&amp;from=%2FList"), watcher.getUrls().subList(0, 2));
		assertEquals(8, watcher.getUrls().size());
	}
}
