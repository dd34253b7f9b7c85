package org.ow2.opensuit.example;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The data of the example site (src/main/webapp/WEB-INF/site.xml): a fixed catalog of items.
 */
public class Catalog {

	public static class Item {
		private String id;
		private String name;
		private int price;

		public Item(String iId, String iName, int iPrice) {
			id = iId;
			name = iName;
			price = iPrice;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public int getPrice() {
			return price;
		}
	}

	public static class Link {
		private String label;
		private String url;

		public Link(String iLabel, String iUrl) {
			label = iLabel;
			url = iUrl;
		}

		public String getLabel() {
			return label;
		}

		public String getUrl() {
			return url;
		}
	}

	private static final List<Item> ITEMS = Arrays.asList(new Item("1", "Pen", 3), new Item("2", "Notebook", 5),
			new Item("3", "Ink", 4), new Item("4", "Ruler", 2), new Item("5", "Stapler", 9), new Item("6", "Eraser", 1),
			new Item("7", "Pencil case", 6));

	private Item current;

	public List<Item> getItems() {
		return ITEMS;
	}

	/** Makes the item of id iId the current one (none for an unknown id). */
	public void load(String iId) {
		current = null;
		for (Item item : ITEMS) {
			if (item.getId().equals(iId)) {
				current = item;
			}
		}
	}

	public Item getCurrent() {
		return current;
	}

	/** @return the current item as a list of zero or one row */
	public List<Item> getSelection() {
		return (current == null) ? Collections.<Item>emptyList() : Collections.singletonList(current);
	}

	/** Nobody is an administrator in the example. */
	public boolean isAdmin() {
		return false;
	}

	/** @return links that show the error pages */
	public List<Link> getMenu() {
		return Arrays.asList(new Link("Order the pen (refused)", "Order?id=1"),
				new Link("Detail without its id (missing parameter)", "Detail"),
				new Link("A page whose bean fails", "Fail"));
	}

	public Object fail() {
		throw new IllegalStateException("This bean fails on purpose.");
	}
}
