/*
 * Bean used by the test models. Its static counters record how many instances were created and how
 * often load and quit ran, so tests can check bean scope and lifecycle. getRows gives seven rows
 * in no order, one with markup in its name and one with an empty name; fail and refuse throw to
 * drive the error pages.
 */
package org.ow2.opensuit;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.ow2.opensuit.xml.base.error.LocalizedError;

/**
 * Test bean: counts its instances, loads and quits, and gives rows.
 */
public class TestBean {
	public static int created;
	public static int loads;
	public static int quits;

	public static class Row {
		private String name;
		private int price;

		public Row(String iName, int iPrice) {
			name = iName;
			price = iPrice;
		}

		public String getName() {
			return name;
		}

		public int getPrice() {
			return price;
		}
	}

	/**
	 * Each new instance takes the next count, so the first instance gets serial 1.
	 */
	private final int serial = ++created;
	private String id;

	public int getSerial() {
		return serial;
	}

	public String getId() {
		return id;
	}

	public void load(String iId) {
		loads++;
		id = iId;
	}

	public void quit() {
		quits++;
	}

	public boolean isAllowed() {
		return false;
	}

	public Locale getLocale() {
		return Locale.FRANCE;
	}

	public Locale getNoLocale() {
		return null;
	}

	public List<Row> getRows() {
		return Arrays.asList(new Row("b<c", 3), new Row("", 1), new Row("Abe", 2), new Row("d", 5), new Row("e", 4),
				new Row("f", 7), new Row("g", 6));
	}

	public Object fail() {
		throw new IllegalStateException("boom", new IllegalArgumentException("disk full"));
	}

	public Object refuse() throws LocalizedError {
		throw new LocalizedError(LocalizedError.USER, "/next?a=1&b=2", "error.not_authorized");
	}
}
