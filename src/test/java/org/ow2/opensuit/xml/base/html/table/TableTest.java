/*
 * Renders tables over the request bean's rows and checks headers, cells, paging, sorting,
 * filtering and the paragraph style. State travels in URL parameters prefixed with the table name
 * t: t_page, t_sort, t_order and t_filter0. Page T shows five rows per page, with a sortable,
 * filterable Name column carrying an icon and a link, a sortable Price column and a hidden column.
 * Page P uses the Paragraphs style, and setUp builds the site once for all tests.
 */
package org.ow2.opensuit.xml.base.html.table;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.ow2.opensuit.TestSite;

public class TableTest {
	private static TestSite site;

	/**
	 * Wraps the columns in a table named t whose extra attributes come from iTable.
	 */
	private static String page(String iName, String iTable, String iColumns) {
		return "<Page Name='" + iName + "'><Title>" + iName + "</Title><Context><Definition/></Context><Body><Table Name='t' "
				+ iTable + "><Rows>${b.rows}</Rows><Columns>" + iColumns + "</Columns></Table></Body></Page>";
	}

	@BeforeClass
	public static void setUp() throws Exception {
		site = new TestSite(page("T", "RowsPerPage='5'", "<TextColumn Target='_blank'><Title>Name</Title>"
				+ "<Text>${row.name}</Text><Icon>img/a.png</Icon><OnClick><GoTo Page='T'/></OnClick>"
				+ "<Sorter><ComparableSorter/></Sorter><Filter><ContainsFilter/></Filter></TextColumn>"
				+ "<TextColumn><Title>Price</Title><CellValue>${row.price}</CellValue><Sorter><ComparableSorter/></Sorter></TextColumn>"
				+ "<TextColumn Hidden='true'><Title>Secret</Title><Text>secret ${row.price}</Text></TextColumn>")
				+ page("P", "Style='Paragraphs'", "<TextColumn><Title>Name</Title><Text>${row.name}</Text></TextColumn>"
						+ "<TextColumn><Text>${row.price}</Text></TextColumn>"),
				"<Beans><Bean Name='b' Scope='Request' Class='org.ow2.opensuit.TestBean'/></Beans>");
		assertFalse(site.messages(), site.doc.hasMessages(2));
	}

	/**
	 * Checks that each text is present and comes before the next one. A missing last text gives -1
	 * and fails the comparison. With a single text the loop checks nothing.
	 */
	private static void assertOrder(String iPage, String... iTexts) {
		for (int i = 1; i < iTexts.length; i++) {
			assertTrue(iPage, iPage.indexOf(iTexts[i - 1]) >= 0);
			assertTrue(iPage, iPage.indexOf(iTexts[i - 1]) < iPage.indexOf(iTexts[i]));
		}
	}

	@Test
	public void rendersHeadersAndCells() throws Exception {
		String page = site.get("/T");
		// Sortable header links ask for ascending order first, using the column's 0-based index.
		assertTrue(page, page.contains("<th><a href='/T?t_sort=0&amp;t_order=asc'>Name</a></th>"));
		assertTrue(page, page.contains("<td><a href='/T' target='_blank'><img src='/img/a.png' alt=''/>b&lt;c</a></td><td>3</td>"));
		// One row's link holds only the icon followed by &nbsp;.
		assertTrue(page, page.contains("<img src='/img/a.png' alt=''/>&nbsp;</a>"));
		// The hidden column renders nothing; ecret matches its text whatever the case of the first
		// letter.
		assertFalse(page, page.contains("ecret"));
		// the first page of 5 rows, with links to the others
		assertTrue(page, page.contains(">e</a>"));
		assertFalse(page, page.contains(">f</a>"));
		assertTrue(page, page.contains("<div class='Pages'><strong>1</strong> <a href='/T?t_page=1'>2</a> </div>"));
	}

	@Test
	public void rendersParagraphs() throws Exception {
		String page = site.get("/P");
		assertTrue(page, page.contains("<div class='Paragraphs'>\n<p><span>b&lt;c</span> <span>3</span> </p>"));
		assertFalse(page, page.contains("<th>"));
	}

	@Test
	public void showsOnePage() throws Exception {
		String page = site.get("/T?t_page=1");
		// t_page=1 shows the second page, starting with f, and the pager now links back to page 1
		// as t_page=0.
		assertOrder(page, ">f</a>", ">g</a>", "<a href='/T?t_page=0'>1</a> <strong>2</strong>");
		assertFalse(page, page.contains(">e</a>"));
	}

	@Test
	public void sortsAscendingThenDescending() throws Exception {
		String page = site.get("/T?t_sort=1&t_order=asc");
		// Ascending on Price starts 1, 2, 3, marks the header with an up arrow and links it to
		// descending; descending starts 7, 6, 5 with a down arrow.
		assertOrder(page, "<a href='/T?t_sort=1&amp;t_order=desc'>Price</a> &#9650;", "<td>1</td>", "<td>2</td>", "<td>3</td>");
		page = site.get("/T?t_sort=1&t_order=desc");
		assertOrder(page, "<a href='/T?t_sort=1&amp;t_order=asc'>Price</a> &#9660;", "<td>7</td>", "<td>6</td>", "<td>5</td>");
	}

	@Test
	public void filtersTheRows() throws Exception {
		// The filter AB still matches Abe, and the filters form resubmits to /T by GET with the
		// current value filled in.
		String page = site.get("/T?t_filter0=AB&t_page=1");
		assertTrue(page, page.contains("<form class='Filters' method='get' action='/T'>"));
		assertTrue(page, page.contains("<label>Name <input type='text' name='t_filter0' value='AB'/></label>"));
		assertTrue(page, page.contains(">Abe</a>"));
		assertFalse(page, page.contains("<td>3</td>"));
	}

	@Test
	public void reportsColumnsAndRowsErrors() throws Exception {
		// A column with neither Text nor CellValue is reported as an error. An icon that does not
		// exist gives a warning. Rows that are neither array nor collection are reported at load.
		TestSite bad = new TestSite(page("T", "", "<TextColumn><Title>x</Title></TextColumn>"
				+ "<TextColumn><Text>a</Text><Icon>img/missing.png</Icon></TextColumn>")
				+ "<Page Name='U'><Title>U</Title><Context><Definition/></Context><Body><Table Name='u'>"
				+ "<Rows>${b.serial}</Rows><Columns><TextColumn><Text>${row}</Text></TextColumn></Columns></Table></Body></Page>",
				"<Beans><Bean Name='b' Scope='Request' Class='org.ow2.opensuit.TestBean'/></Beans>");
		String messages = bad.messages();
		assertTrue(messages, messages.contains("TextColumn[1]@Text: Either 'Text' or 'CellValue' is required."));
		assertTrue(messages, messages.contains("WARNING /Application/Pages/Page[1]/Body/Table[1]/Columns/TextColumn[2]@Icon: Image 'img/missing.png' not found."));
		assertTrue(messages, messages.contains("Table[1]@Rows: Expression ${b.serial} is neither an array nor a collection."));
	}
}
