/*
 * Holds the rendering state of one Table: its style, paging, sort column and direction, filter
 * values, and the ordered list of columns added through declareColumn. A column's position in that
 * list is the index used by getColumn, setFilter and getFilter. Paging is off while rowsPerPage
 * keeps its Integer.MAX_VALUE default, and it comes on once the protected setRowsPerPage is
 * called. The style, sort and hasFilters fields have no setter here, so subclasses or code in this
 * package set them.
 */
package org.ow2.opensuit.xml.base.html.table;

import java.util.ArrayList;
import java.util.List;

import org.ow2.opensuit.core.table.ITableRenderingContext;
import org.ow2.opensuit.xml.base.enums.TableStyle;

public class TableRenderingContext extends ITableRenderingContext 
{
	private Table					table; 
	
	protected TableStyle			style		= TableStyle.Table;

	/**
	 * getColumns returns this list itself, so a caller that changes the returned list changes the
	 * columns of this context.
	 */
	private List<ColumnDef>		columns		= new ArrayList<ColumnDef>();
	private int				page		= 0;
	private int				rowsPerPage = Integer.MAX_VALUE;

	protected int			sortColumn	= -1;		// column id (-1=none)
	protected boolean		sortDirection = true;	// true=asc, false=des
	
	protected boolean				hasFilters = false;
	protected String[]				columnFilters; 
	
	protected int			rowsCount = -1; 	// -1 means unknown
	
	public TableRenderingContext( Table tbl )
	{
		this.table = tbl;
	}

	public Table getTable() 
	{
		return this.table; 
	}
	
	// XML Table definition properties 
	
	public TableStyle getStyle()
	{
		return style;
	}
	
	public boolean hasFilters()
	{
		return hasFilters;		
	}
	
	/**
	 * The filter array is created on the first call, sized to the columns declared so far, and
	 * kept afterwards; iColumn must lie within that size.
	 */
	public void setFilter( int iColumn, String value )
	{
		if ( columnFilters == null )
			columnFilters = new String[columns.size()];
		columnFilters[iColumn] = value;
	}
	
	public String[] getFilters() 
	{
		return columnFilters;
	}
	
	public String getFilter( int iColumn )
	{
		// Returns null rather than failing when no filter was ever set or the index is out of
		// range.
		if ( columnFilters == null || iColumn < 0 || iColumn >= columnFilters.length)
			return null; 
		return columnFilters[iColumn];
	}
	
	public int getFirstIndex()
	{
		// Without paging the first index is 0, and this guard keeps Integer.MAX_VALUE from being
		// multiplied by the page, which would overflow from page 2 on.
		if ( rowsPerPage == Integer.MAX_VALUE )
			return 0; 
		// For example, 20 rows per page on page 2 gives a first index of 40.
		return rowsPerPage * page;
	}
	
	public int getRowsPerPage()
	{
		return rowsPerPage;
	}

	public int getSortColumn()
	{
		return sortColumn;
	}

	public boolean getSortDirection()
	{
		return sortDirection;
	}
	
	public boolean hasSortedColumn()
	{
		return sortColumn >=0;
	}
	
	public boolean hasPagination() 
	{
		return rowsPerPage != Integer.MAX_VALUE;
	}
	
	public void setRowsCount( int iNumberOfRows )
	{
		this.rowsCount = iNumberOfRows;
	}
	
	public int getPage()
	{
		return page;
	}
	
	public void setPage( int iPage )
	{
		// Negative pages become 0; there is no upper bound here, since rowsCount is not consulted.
		if ( iPage < 0 )
			this.page = 0; 
		else 
			this.page = iPage;
	}
	
	protected void setRowsPerPage( int iRowsPerPage )
	{
		// Sizes of 5 or less become 5, so 3 gives 5 and 20 stays 20; passing Integer.MAX_VALUE
		// turns paging off again.
		if ( iRowsPerPage <= 5 )
			iRowsPerPage = 5;
		this.rowsPerPage = iRowsPerPage;
	}
	
	// Column Definition access 
	
	public List<ColumnDef> getColumns()
	{ 
		return columns; 
	}
	
	public int getColumnsCount()
	{
		return columns.size();
	}

	public int getVisibleColumnsCount()
	{
		int	ret = 0; 
		for ( ColumnDef cd: columns )
			if ( cd.isVisible() )
				ret++;
		return ret;
	}

	public void declareColumn( IColumnsProvider iProvider, boolean bVisible, 
								  ISorter iSorter, IFilter iFilter, Object oAttached )
	{
		columns.add( new ColumnDef(iProvider, bVisible, iSorter, iFilter, oAttached) );
	}

	public List<ColumnDef> getColumnsByProvider( IColumnsProvider iProvider )
	{
		List<ColumnDef> ret = new ArrayList<ColumnDef>();
		// Matches providers by identity (==), not equals, and keeps the columns in declaration
		// order.
		for( int i=0; i<columns.size(); i++ )
			if ( columns.get(i).getProvider() == iProvider )
				ret.add( columns.get(i) );
		return ret;
	}
	
	public ColumnDef getColumn( int index )
	{
		if ( index < 0 || index >= columns.size() )
			return null;
		return columns.get(index);
	}
	
	// An entry in the columns list 
	
	public static class ColumnDef 
	{
		/**
		 * These fields are set only by the constructor and have no setters, so an entry does not
		 * change after declareColumn adds it.
		 */
		private IColumnsProvider 	provider;
		private boolean		visible;
		private ISorter			sorter;
		private IFilter			filter;
		private Object			attached;
		
		public ColumnDef( IColumnsProvider iProvider, boolean bVisible,
						  ISorter iSorter, IFilter iFilter, Object oAttached )
		{
			this.provider = iProvider;
			this.visible = bVisible;
			this.sorter = iSorter;
			this.filter = iFilter;
			this.attached = oAttached; 
		}
		
		public Object getAttached()
		{
			return attached; 
		}
		
		public IColumnsProvider getProvider()
		{
			return provider;
		}
		
		public boolean isVisible()
		{
			return visible;
		}

		public IFilter getFilter()
		{
			return filter;
		}
		
		public ISorter getSorter()
		{
			return sorter;
		}
	}	
}
