/*
 * Maps a Page element to a page object: the XML mapping fills its name, its title expression, its
 * context definition and its body tables, and initialize hands the context to the initialization
 * support. When a page is served, preRender enters the context for the request before render
 * writes the encoded title as an h1 and then each table. Bean lookups from the page's expressions
 * are passed on to the context's manager. These lookups and preRender need getContextManager to
 * return a manager, which it does not do without a mapped context.
 */
package org.ow2.opensuit.xml.base.page;

import java.io.PrintWriter;
import java.lang.reflect.Type;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.ow2.opensuit.core.expression.ExpressionUtils;
import org.ow2.opensuit.core.session.PageContextManager;
import org.ow2.opensuit.core.util.HtmlUtils;
import org.ow2.opensuit.xml.base.binding.Expression;
import org.ow2.opensuit.xml.base.html.table.Table;
import org.ow2.opensuit.xml.base.page.ctx.IPageContextDef;
import org.ow2.opensuit.xml.interfaces.IBeanProvider;
import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlChild;
import org.ow2.opensuit.xmlmap.annotations.XmlChildren;
import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;
import org.ow2.opensuit.xmlmap.interfaces.IInitializable;
import org.ow2.opensuit.xmlmap.interfaces.IInitializationSupport;

/**
 * A page; its beans are those of its context.
 */
@XmlDoc("A page of the application: its title, its context and a body of tables.")
@XmlElement
public class Page implements IPage, IBeanProvider, IInitializable {

	//==== STRUCT

	@XmlDoc("The page name: the path info of its URL.")
	@XmlAttribute(name = "Name")
	private String name;
	@XmlDoc("The page title.")
	@XmlChild(name = "Title")
	private Expression title;
	@XmlDoc("The page context: a Definition, or a Shared reference to another page's.")
	@XmlChild(name = "Context")
	private IPageContextDef context;
	@XmlDoc("The tables shown in the page.")
	@XmlChildren(name = "Body", minOccurs = 0)
	private Table[] body;

	//==== INTERFACE

	public void initialize(IInitializationSupport initSupport, Object additionalSupport) {
		// The context is initialized first, so its beans are known to the page's expressions.
		initSupport.initialize(context);
	}

	public String getName() {
		return name;
	}

	public PageContextManager getContextManager() {
		// Null when no Context child was mapped; otherwise the definition supplies the manager,
		// which IPage allows to be null as well.
		return (context == null) ? null : context.getManager();
	}

	public String getTitle(HttpServletRequest iRequest) throws Exception {
		// Evaluated against the request on each call, so bean values in the title, such as ${id},
		// are read again for each request.
		return ExpressionUtils.getMessage(title, iRequest);
	}

	public void preRender(HttpServletRequest iRequest) throws Exception {
		getContextManager().enterContext(iRequest);
	}

	public void render(HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception {
		PrintWriter w = iResponse.getWriter();
		// The title is HTML-encoded inside the h1, so markup characters from a bean value show as
		// text.
		w.println("<h1>" + HtmlUtils.encode2HTML(getTitle(iRequest)) + "</h1>");
		// A page without a Body element keeps body null, which minOccurs 0 allows; tables render
		// in document order, all writing to the same response.
		for (int i = 0; (body != null) && (i < body.length); i++) {
			body[i].render(iRequest, iResponse);
		}
	}

	//==== IBEANPROVIDER

	public Class<?> getBeanType(String iName) throws UnresolvedBeanError {
		// Each of the three lookups goes straight to the context manager, so a bean name the
		// context does not provide resolves only as the manager decides.
		return getContextManager().getBeanType(iName);
	}

	public Type getBeanGenericType(String iName) throws UnresolvedBeanError {
		return getContextManager().getBeanGenericType(iName);
	}

	public Object getBeanValue(HttpServletRequest iRequest, String iName) throws Exception {
		return getContextManager().getBeanValue(iRequest, iName);
	}
}
