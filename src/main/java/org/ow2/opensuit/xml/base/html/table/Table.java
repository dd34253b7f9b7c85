/*
 * Renders a table of rows from an array or collection expression. render reads the page, sort and
 * filter state from request parameters into a TableRenderingContext and lets each columns provider
 * declare its columns. It keeps the rows that every active filter accepts, sorts them on the
 * chosen column's cached cell values and clamps the page. It then writes the filters, headers, the
 * page's rows and the page links. The table also acts as a bean provider: $row takes its type from
 * the Rows element type and its value from the request's RenderingContext, where render stores the
 * current row before each cell value or cell content is computed. Other names go to the enclosing
 * provider.
 */
package org.ow2.opensuit.xml.base.html.table;

import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ow2.opensuit.core.session.OpenSuitSession;
import org.ow2.opensuit.core.util.BaseMessages;
import org.ow2.opensuit.core.util.HtmlUtils;
import org.ow2.opensuit.core.util.OpenSuitUrlBuilder;
import org.ow2.opensuit.core.util.ReflectionHelper;
import org.ow2.opensuit.core.util.RenderingContext;
import org.ow2.opensuit.core.util.UrlBuilder;
import org.ow2.opensuit.xml.base.binding.Expression;
import org.ow2.opensuit.xml.base.enums.TableStyle;
import org.ow2.opensuit.xml.interfaces.IBeanProvider;
import org.ow2.opensuit.xmlmap.annotations.XmlAncestor;
import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlChild;
import org.ow2.opensuit.xmlmap.annotations.XmlChildren;
import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;
import org.ow2.opensuit.xmlmap.interfaces.IInitializable;
import org.ow2.opensuit.xmlmap.interfaces.IInitializationSupport;

/**
 * Renders its rows through its columns. Its page, sort and filters come from the request
 * parameters Name_page, Name_sort, Name_order (asc or desc) and Name_filterN (N: the column
 * index); its links keep the other parameters of the current URL.
 */
@XmlDoc("A table: one row per element of the Rows array or collection, the row being the contextual bean $row of its columns.")
@XmlElement
public class Table implements IBeanProvider, IInitializable {

	//==== STATIC

	private static final String ROW = "row";

	//==== STRUCT

	@XmlAncestor
	private IBeanProvider parent;
	@XmlDoc("The table name, which prefixes its request parameters.")
	@XmlAttribute(name = "Name")
	private String name;
	@XmlDoc("The rendering style. Default: Table.")
	@XmlAttribute(name = "Style", required = false)
	private TableStyle style = TableStyle.Table;
	@XmlDoc("The number of rows per page (5 at least). Default: all rows in one page.")
	@XmlAttribute(name = "RowsPerPage", required = false)
	private int rowsPerPage = Integer.MAX_VALUE;
	@XmlDoc("The rows: an array or a collection.")
	@XmlChild(name = "Rows")
	private Expression rows;
	@XmlDoc("The columns.")
	@XmlChildren(name = "Columns")
	private IColumnsProvider[] columns;

	//==== INTERFACE

	public void initialize(IInitializationSupport initSupport, Object additionalSupport) {
		// The rows are initialized first: their type gives the type of $row.
		if (initSupport.initialize(rows) && !ReflectionHelper.isVector(rows.getGenericType())) {
			initSupport.addValidationMessage(this, "Rows", 1, "Expression " + rows + " is neither an array nor a collection.");
		}
	}

	//==== SELF

	public void render(HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception {
		TableRenderingContext ctx = new TableRenderingContext(this);
		RenderingContext.get(iRequest).put(this, "context", ctx);
		ctx.style = style;
		ctx.setRowsPerPage(rowsPerPage);
		// No page parameter means the first page; no sort parameter gives -1, meaning no sort
		// column.
		ctx.setPage(getIntParameter(iRequest, "_page", 0));
		ctx.sortColumn = getIntParameter(iRequest, "_sort", -1);
		// Ascending unless the order is exactly desc, including when it is absent.
		ctx.sortDirection = !"desc".equals(iRequest.getParameter(name + "_order"));
		for (int i = 0; i < columns.length; i++) {
			columns[i].declareColumns(iRequest, ctx);
		}
		// Indexes run over the declared columns, not the providers, since one provider may declare
		// several columns.
		for (int i = 0; i < ctx.getColumnsCount(); i++) {
			if (ctx.getColumn(i).getFilter() != null) {
				String filter = iRequest.getParameter(name + "_filter" + i);
				// Any column with a filter shows the filter form, even if no filter text was
				// entered.
				ctx.hasFilters = true;
				if ((filter != null) && (filter.length() > 0)) {
					ctx.setFilter(i, filter);
				}
			}
		}

		// filter, then sort
		List<Object> list = new ArrayList<Object>();
		Collection<Object> all = ReflectionHelper.obj2Collection(rows.invoke(iRequest));
		// A null rows value leaves nothing to loop over, because the still-empty list stands in
		// for it.
		for (Object row : (all == null) ? list : all) {
			boolean accepted = true;
			for (int i = 0; accepted && (i < ctx.getColumnsCount()); i++) {
				accepted = (ctx.getFilter(i) == null)
						|| ctx.getColumn(i).getFilter().accept(getCellValue(iRequest, ctx.getColumn(i), row), ctx.getFilter(i));
			}
			if (accepted) {
				list.add(row);
			}
		}
		final TableRenderingContext.ColumnDef sortColumn = ctx.getColumn(ctx.getSortColumn());
		if ((sortColumn != null) && (sortColumn.getSorter() != null)) {
			// Each row's sort value is computed once and keyed by identity, so rows that are equal
			// still keep their own value. Computing it in the comparator would also reset $row on
			// every comparison.
			final Map<Object, Object> values = new IdentityHashMap<Object, Object>();
			for (Object row : list) {
				values.put(row, getCellValue(iRequest, sortColumn, row));
			}
			final int direction = ctx.getSortDirection() ? 1 : -1;
			// List.sort is stable, so rows with equal values keep their filtered order in both
			// directions.
			list.sort((r1, r2) -> direction * sortColumn.getSorter().compare(values.get(r1), values.get(r2)));
		}
		ctx.setRowsCount(list.size());
		// A page past the end moves to the last page with rows: 23 rows at 10 per page turn page 5
		// into (23 - 1) / 10 = 2. With no rows it becomes page 0.
		if ((ctx.getFirstIndex() >= list.size()) && (ctx.getPage() > 0)) {
			ctx.setPage((list.size() - 1) / ctx.getRowsPerPage());
		}
		// The sum is taken as a long because the default rowsPerPage is Integer.MAX_VALUE and
		// would overflow an int.
		int end = (int) Math.min(list.size(), (long) ctx.getFirstIndex() + ctx.getRowsPerPage());

		PrintWriter w = iResponse.getWriter();
		if (ctx.hasFilters()) {
			renderFilters(iRequest, w, ctx);
		}
		boolean table = (ctx.getStyle() == TableStyle.Table);
		w.println(table ? "<table class='Table'>" : "<div class='Paragraphs'>");
		if (table) {
			renderHeaders(iRequest, w, ctx);
		}
		for (int r = ctx.getFirstIndex(); r < end; r++) {
			// Set before each row's cells so that column expressions reading $row see this row.
			RenderingContext.get(iRequest).put(this, ROW, list.get(r));
			w.print(table ? "<tr>" : "<p>");
			for (int i = 0; i < ctx.getColumnsCount(); i++) {
				// Hidden columns get no cell, which keeps the cells aligned with the headers,
				// since the headers skip them too.
				if (ctx.getColumn(i).isVisible()) {
					w.print(table ? "<td>" : "<span>");
					ctx.getColumn(i).getProvider().renderCellContent(iRequest, iResponse, ctx, ctx.getColumn(i), i, list.get(r));
					w.print(table ? "</td>" : "</span> ");
				}
			}
			w.println(table ? "</tr>" : "</p>");
		}
		w.println(table ? "</table>" : "</div>");
		// Page links appear only when pagination is on and the rows do not fit in one page.
		if (ctx.hasPagination() && (list.size() > ctx.getRowsPerPage())) {
			w.print("<div class='Pages'>");
			// The product is a long for the same overflow reason as end.
			for (int p = 0; (long) p * ctx.getRowsPerPage() < list.size(); p++) {
				w.print((p == ctx.getPage()) ? "<strong>" + (p + 1) + "</strong> " : "<a href='"
						+ getUrl(iRequest).setParameter(name + "_page", String.valueOf(p)).toUrl(iRequest.getCharacterEncoding(), true)
						+ "'>" + (p + 1) + "</a> ");
			}
			w.println("</div>");
		}
	}

	//==== IBEANPROVIDER

	public Class<?> getBeanType(String iName) throws UnresolvedBeanError {
		// $row's class is the element class of Rows, known once rows has been initialized. Any
		// other name, or no element class, goes to the enclosing provider.
		Class<?> c = ROW.equals(iName) ? ReflectionHelper.getVectorElementClass(rows.getGenericType()) : null;
		return (c == null) ? parent.getBeanType(iName) : c;
	}

	public Type getBeanGenericType(String iName) throws UnresolvedBeanError {
		Type t = ROW.equals(iName) ? ReflectionHelper.getVectorElementType(rows.getGenericType()) : null;
		return (t == null) ? parent.getBeanGenericType(iName) : t;
	}

	public Object getBeanValue(HttpServletRequest iRequest, String iName) throws Exception {
		// $row holds whatever row render last stored for this table in the request's
		// RenderingContext.
		return ROW.equals(iName) ? RenderingContext.get(iRequest).get(this, ROW) : parent.getBeanValue(iRequest, iName);
	}

	//==== PRIVATE

	private int getIntParameter(HttpServletRequest iRequest, String iSuffix, int iDefault) {
		try {
			// A missing parameter also gives the default, because Integer.parseInt throws
			// NumberFormatException on null as on non-numeric text.
			return Integer.parseInt(iRequest.getParameter(name + iSuffix));
		} catch (NumberFormatException e) {
			return iDefault;
		}
	}

	private Object getCellValue(HttpServletRequest iRequest, TableRenderingContext.ColumnDef iColumn, Object iRow)
			throws Exception {
		// Sets $row first, since a column may read the row through $row as well as through iRow.
		RenderingContext.get(iRequest).put(this, ROW, iRow);
		return iColumn.getProvider().getCellValue(iRequest, iColumn, iRow);
	}

	/** The current URL, back on the first page. */
	private UrlBuilder getUrl(HttpServletRequest iRequest) {
		// Sort and filter links built from it therefore go back to the first page, while page
		// links add their own page number back.
		return OpenSuitUrlBuilder.copyFromRequest(iRequest, true).removeParameter(name + "_page");
	}

	private void renderHeaders(HttpServletRequest iRequest, PrintWriter w, TableRenderingContext ctx) throws Exception {
		w.print("<tr>");
		for (int i = 0; i < ctx.getColumnsCount(); i++) {
			TableRenderingContext.ColumnDef column = ctx.getColumn(i);
			if (!column.isVisible()) {
				continue;
			}
			String title = HtmlUtils.encode2HTML(column.getProvider().getTitle(iRequest, column));
			boolean sorted = (ctx.getSortColumn() == i);
			// E.g. when column 2 is sorted ascending, its link carries _sort=2 and _order=desc,
			// and every other sortable column links with asc.
			if (column.getSorter() != null) {
				// a click on the sorted column reverses its order
				title = "<a href='" + getUrl(iRequest).setParameter(name + "_sort", String.valueOf(i))
						.setParameter(name + "_order", (sorted && ctx.getSortDirection()) ? "desc" : "asc")
						.toUrl(iRequest.getCharacterEncoding(), true) + "'>" + title + "</a>"
						+ (!sorted ? "" : ctx.getSortDirection() ? " &#9650;" : " &#9660;");
			}
			w.print("<th>" + title + "</th>");
		}
		w.println("</tr>");
	}

	private void renderFilters(HttpServletRequest iRequest, PrintWriter w, TableRenderingContext ctx) throws Exception {
		UrlBuilder url = getUrl(iRequest);
		w.println("<form class='Filters' method='get' action='" + url.getRequestUri() + "'>");
		// A GET form replaces the query string with its fields, so the other current parameters
		// are carried as hidden inputs. The table's own filter parameters are left out because the
		// text fields below supply them.
		for (int i = 0; (url.getParameterNames() != null) && (i < url.getParameterNames().size()); i++) {
			String param = url.getParameterNames().get(i);
			if (!param.startsWith(name + "_filter")) {
				w.println("<input type='hidden' name='" + HtmlUtils.encode2HTML(param) + "' value='"
						+ HtmlUtils.encode2HTML(url.getParameterValue(param)) + "'/>");
			}
		}
		for (int i = 0; i < ctx.getColumnsCount(); i++) {
			TableRenderingContext.ColumnDef column = ctx.getColumn(i);
			if (column.isVisible() && (column.getFilter() != null)) {
				w.println("<label>" + HtmlUtils.encode2HTML(column.getProvider().getTitle(iRequest, column))
						+ " <input type='text' name='" + name + "_filter" + i + "' value='"
						+ HtmlUtils.encode2HTML(ctx.getFilter(i)) + "'/></label>");
			}
		}
		w.println("<input type='submit' value='"
				+ HtmlUtils.encode2HTML(BaseMessages.getMessage(OpenSuitSession.getSession(iRequest).getLocale(), "table.filter")) + "'/>");
		w.println("</form>");
	}
}
