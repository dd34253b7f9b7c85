package org.ow2.opensuit.xml.base.html.table;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlSubstitutionGroup;

@XmlDoc("This interface represents a component that provides columns to a table.")
@XmlSubstitutionGroup
public interface IColumnsProvider {

	/**
	 * Declares this provider's columns in iContext (TableRenderingContext.declareColumn).
	 */
	void declareColumns(HttpServletRequest iRequest, TableRenderingContext iContext) throws Exception;

	/** @return the header title of the column, or null */
	String getTitle(HttpServletRequest iRequest, TableRenderingContext.ColumnDef iColumn) throws Exception;

	/** @return the value that sorters and filters use; the row is the contextual bean $row */
	Object getCellValue(HttpServletRequest iRequest, TableRenderingContext.ColumnDef iColumn, Object iRowObject)
			throws Exception;

	/** Writes the content of a cell; the row is the contextual bean $row. */
	void renderCellContent(HttpServletRequest request, HttpServletResponse response, TableRenderingContext context,
			TableRenderingContext.ColumnDef column, int icol, Object rowObject) throws Exception;
}
