/*
 * Base of a provider that declares exactly one table column, with an optional header title
 * expression, a hidden flag and an optional sorter and filter. declareColumns registers the column
 * with the table's rendering context. The table then asks for the title and the cell values, and
 * this class passes the cell values on to the abstract row-only getCellValue. Subclasses supply
 * the displayed content, the sort and filter value, and its static type.
 */
package org.ow2.opensuit.xml.base.html.table;

import java.lang.reflect.Type;

import javax.servlet.http.HttpServletRequest;

import org.ow2.opensuit.core.expression.ExpressionUtils;
import org.ow2.opensuit.xml.base.binding.Expression;
import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlChild;
import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlSubstitutionGroup;
import org.ow2.opensuit.xmlmap.interfaces.IInitializable;
import org.ow2.opensuit.xmlmap.interfaces.IInitializationSupport;

/**
 * A provider of a single column, with its title, visibility, sorter and filter.
 */
@XmlDoc("The base of single table columns.")
@XmlSubstitutionGroup
public abstract class BaseColumn implements IColumnsProvider, IInitializable {

	@XmlDoc("The column header title.")
	@XmlChild(name = "Title", required = false)
	private Expression title;
	@XmlDoc("A hidden column has no header and no cells. Default: false.")
	@XmlAttribute(name = "Hidden", required = false)
	private boolean hidden = false;
	@XmlDoc("Allows to sort the rows on this column's cell values, by clicking its header.")
	@XmlChild(name = "Sorter", required = false)
	private ISorter sorter;
	@XmlDoc("Allows to filter the rows on this column's cell values.")
	@XmlChild(name = "Filter", required = false)
	private IFilter filter;

	public void initialize(IInitializationSupport initSupport, Object additionalSupport) {
		// nothing to check on the base column
	}

	public void declareColumns(HttpServletRequest iRequest, TableRenderingContext iContext) {
		// A hidden column is declared as not visible rather than left out, so its index, sorter
		// and filter still count.
		iContext.declareColumn(this, !hidden, sorter, filter, null);
	}

	public String getTitle(HttpServletRequest iRequest, TableRenderingContext.ColumnDef iColumn) throws Exception {
		// Without a Title the header title is null.
		return (title == null) ? null : ExpressionUtils.getMessage(title, iRequest);
	}

	public Object getCellValue(HttpServletRequest iRequest, TableRenderingContext.ColumnDef iColumn, Object iRowObject)
			throws Exception {
		// The column definition is ignored, since this provider only ever declares one column.
		return getCellValue(iRequest, iRowObject);
	}

	//==== CELL

	/** @return the content shown in the cell */
	public abstract Object getCellDisplayedContent(HttpServletRequest iRequest, Object iRowObject) throws Exception;

	/** @return the value that sorters and filters use */
	public abstract Object getCellValue(HttpServletRequest iRequest, Object iRowObject) throws Exception;

	public abstract Class<?> getCellValueType();

	public abstract Type getCellValueGenericType();
}
