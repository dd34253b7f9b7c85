/*
 * Renders a table column whose cells show text, optionally preceded by an icon and optionally
 * wrapped in a link built from a click action. The text comes from the Text expression, or from
 * CellValue when Text is absent. Sorting and filtering use the opposite preference through
 * getCellValue, which returns the raw CellValue object when one is set. initialize requires at
 * least one of the two expressions and checks the icon source, and the value type reported for
 * sorting and filtering is String unless CellValue is set.
 */
package org.ow2.opensuit.xml.base.html.table;

import java.io.PrintWriter;
import java.lang.reflect.Type;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ow2.opensuit.core.expression.ExpressionUtils;
import org.ow2.opensuit.core.util.HtmlUtils;
import org.ow2.opensuit.xml.base.action.IAction;
import org.ow2.opensuit.xml.base.binding.Expression;
import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlChild;
import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;
import org.ow2.opensuit.xmlmap.interfaces.IInitializable;
import org.ow2.opensuit.xmlmap.interfaces.IInitializationSupport;

@XmlDoc("A table column that displays text.")
@XmlElement
public class TextColumn extends BaseColumn implements IInitializable
{
	@XmlDoc("The target window.<br>If specified, clicking the cell hyperlink will open a new window."+
			"<br>Applies only if OnClick action is specified.")
	@XmlAttribute(name="Target",required=false)
	private String target; 
	
	@XmlDoc("This expression provides a raw Object representing the table cell.<br>" +
			"When defined, it is used by Sorter and Filter components preferably than the textual value.<br>" +
			"As a matter of fact, the returned value should implement Comparable<br>"+
			"Supported contextual beans: $row")
	@XmlChild(name="CellValue",required=false)
	private Expression cellValue; 
	
	@XmlDoc("The text to display in the cell.<br>"+ 
			"Supported contextual beans: $row")
	@XmlChild(name="Text",required=false)
	private Expression text; 
	
	@XmlDoc("Defines the cell icon.<br>"+ 
			"Supported contextual beans: $row")
	@XmlChild(name="Icon",required=false)
	private Expression icon; 

	@XmlDoc("Action to trigger when the cell is clicked.<br>"+
			"When defined, the cell text is rendered as an hyperlink.<br>"+
			"Supported contextual beans: $row")
	@XmlChild(name="OnClick",required=false)
	private IAction onClick; 

	public void initialize( IInitializationSupport initSupport, Object additionalSupport) 
	{
		super.initialize(initSupport, additionalSupport);
		// With neither expression the column has nothing to show, so a validation message is
		// recorded against the Text attribute.
		if ( cellValue == null && text == null )
			initSupport.addValidationMessage(this, "Text", 1, 
				"Either 'Text' or 'CellValue' is required." );
		ExpressionUtils.validateImageSrc( initSupport, additionalSupport, this, "Icon", icon );
	}
	
	public Object getCellDisplayedContent(HttpServletRequest iRequest, Object iRowObject) throws Exception
	{
		if (text != null)
		{
			return ExpressionUtils.getMessage( text, iRequest );
		}
		// Reached only when Text is absent, so this returns the raw CellValue object, not a
		// string.
		return cellValue.invoke(iRequest);
	}
	
	public void renderCellContent( HttpServletRequest request, 
								   HttpServletResponse response, 
								   TableRenderingContext context, 
								   TableRenderingContext.ColumnDef column,
								   int icol, Object rowObject ) throws Exception
	{
		PrintWriter w = response.getWriter();
		// When Text is absent, the CellValue expression is also turned into a string through
		// getMessage.
		String sText = text != null ? ExpressionUtils.getMessage( text, request ) 
									: ExpressionUtils.getMessage( cellValue, request );

		// Null or empty text becomes a non-breaking space so the cell still has content; any other
		// text is HTML-encoded.
		String textHtml = (sText == null || sText.length() == 0) ? "&nbsp;" : HtmlUtils.encode2HTML(sText);

		String url = null;
		if ( onClick != null )
			url = onClick.getURL( request, true );
		
		String iconSrc = icon == null ? null : ExpressionUtils.getImageSrc(icon, request);
		
		// A null url, whether because OnClick is absent or because getURL returned null, selects
		// the plain branch: the icon, then the text.
		if ( url == null )
		{
			if (iconSrc != null)
			{
				w.print( "<img src='" );
				w.print( iconSrc );
				w.print( "' alt='" );
				w.print( "'/>" );
			}
			w.print( textHtml );
		}
		else 
		{
			w.print( "<a href='" );
			w.print( url );
			w.print( "'" );
			// Target is written only in the link branch, so it has no effect without OnClick.
			if ( target != null )
			{
				w.print( " target='" );
				w.print( target );
				w.print( "'" );
			}
			w.print( ">" );
			if (iconSrc != null)
			{
				w.print( "<img src='" );
				w.print( iconSrc );
				w.print( "' alt='" );
				w.print( "'/>" );
			}
			w.print( textHtml );
			w.print( "</a>" );
		}
	}

	public Object getCellValue( HttpServletRequest iRequest, Object iRowObject ) throws Exception
	{
		// CellValue wins here, unlike in rendering: with both set, sorting and filtering see the
		// CellValue object while the cell shows Text.
		if ( cellValue != null )
		{
			return cellValue.invoke( iRequest );
		}
		
		return ExpressionUtils.getMessage( text, iRequest );
	}

	public Class<?> getCellValueType() 
	{
		// Without CellValue the value is the text from getMessage, hence String.
		if (cellValue == null)
		{
			return String.class;
		}
		else
		{
			return cellValue.getType();
		}
	}

	public Type getCellValueGenericType() 
	{
		if (cellValue == null)
		{
			return String.class;
		}
		else
		{
			return cellValue.getGenericType();
		}
	}
}
