package org.ow2.opensuit.core.table;

/**
 * The state of a table for one request: its page, its sort and its filters.
 */
public abstract class ITableRenderingContext {

	/** @return the index of the first row of the current page */
	public abstract int getFirstIndex();

	public abstract int getRowsPerPage();

	public abstract int getPage();

	/** @return the sorted column, -1 for none */
	public abstract int getSortColumn();

	/** @return true for ascending */
	public abstract boolean getSortDirection();

	/** @return the filter text of a column, or null */
	public abstract String getFilter(int iColumn);
}
