/*
 * Turns a page-context XML element into a PageContextManager that is both the context's definition
 * and the factory for its per-session state. At initialization it sets up the local beans, looks
 * up the extended page by name and checks the Authorization expression. For each request, an
 * existing context matches only if it belongs to this manager and each declared input parameter
 * has the same value it had when the context was created. New contexts record those values in a
 * PageContextImpl, whose load and quit hooks run the OnLoad and OnQuit actions in order. Bean
 * lookups search the local beans in declaration order.
 */
package org.ow2.opensuit.xml.base.page.ctx;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ow2.opensuit.core.expression.ExpressionUtils;
import org.ow2.opensuit.core.session.PageContext;
import org.ow2.opensuit.core.session.PageContextManager;
import org.ow2.opensuit.core.util.UrlBuilder;
import org.ow2.opensuit.xml.base.Application;
import org.ow2.opensuit.xml.base.binding.Do;
import org.ow2.opensuit.xml.base.binding.Expression;
import org.ow2.opensuit.xml.base.binding.IDataSource;
import org.ow2.opensuit.xml.base.page.IPage;
import org.ow2.opensuit.xml.base.param.UrlParameterDef;
import org.ow2.opensuit.xml.interfaces.IBeanProvider;
import org.ow2.opensuit.xmlmap.annotations.XmlAncestor;
import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlChild;
import org.ow2.opensuit.xmlmap.annotations.XmlChildren;
import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;
import org.ow2.opensuit.xmlmap.annotations.XmlRoot;
import org.ow2.opensuit.xmlmap.interfaces.IInitializable;
import org.ow2.opensuit.xmlmap.interfaces.IInitializationSupport;

/**
 * This implementation represents both the page context definition and its
 * state, associated to the current user session.
 * <p>
 * A page context is related to the page that declared it: page name and
 * arguments must be consistent.
 * 
 */
@XmlDoc("Page context definition."
		+ "<br/>Defines the execution context associated to one or several pages."
		+ "<br/>Such a context is defined by:"
		+ "<ul>" + "<li>parent context (optional): any page context this one extends,"
		+ "<li>authorization rule (optional): a rule that is checked whenever a user is trying to access this context,"
		+ "<li>input parameters (optional): url parameters required to load the context,"
		+ "<li>local beans (optional): beans used locally in this page,"
		+ "<li>on load actions (optional): set of actions to trigger when this context is loaded (generaly beans initilization),"
		+ "<li>on quit actions (optional): set of actions to trigger when this context is leaved."
		+ "</ul>"
		+ "Within this context, the url consistency is maintained (required input parameters are checked when entering this context, and are always reentered while staying in this context), ensuring that any url may be bookmarked, exchanged and restored.")
@XmlElement
public class Definition extends PageContextManager implements IPageContextDef, IInitializable {

	//==== STATIC
	
	private static Log logger = LogFactory.getLog(Definition.class);
	
	//==== STRUCT

	@XmlRoot
	private Application application;
	/**
	 * Enclosing page; toString and PageContextImpl.toString call page.getName(), so they need this
	 * set.
	 */
	@XmlAncestor
	private IPage page;
	@XmlDoc("The page name this context extends.")
	@XmlAttribute(name = "Extends", required = false)
	private String extendsPageName;
	/**
	 * Looked up from extendsPageName; stays null when no name is given or no page has that name,
	 * and getParent then returns null.
	 */
	private IPage extendsPage;
	@XmlDoc("Evaluates whether the user is authorized to access this context. Default: true.")
	@XmlChild(name = "Authorization", required = false)
	private Expression authorization;
	@XmlDoc("Url parameters required in this context. Any page invoked without all its input parameters is rejected.")
	@XmlChildren(name = "InputParameters", minOccurs = 0)
	private UrlParameterDef[] inputParameters;
	@XmlDoc("Defines local beans used in this page context.Beans declared here are accessible only from pages withing this context.")
	@XmlChildren(name = "LocalBeans", minOccurs = 0)
	private IDataSource[] localBeans;
	@XmlDoc("An optional callback triggered when this context is loaded (i.e. when the user enters it).")
	@XmlChildren(name = "OnLoad", minOccurs = 0)
	private Do[] onLoad;
	@XmlDoc("An optional callback triggered when this context is closed (i.e. when the user leaves it).")
	@XmlChildren(name = "OnQuit", minOccurs = 0)
	private Do[] onQuit;

	//==== INTERFACE

	public void initialize(IInitializationSupport initSupport, Object additionalSupport) {

		// Guarded because LocalBeans may be absent (minOccurs 0); every bean is initialized before
		// any lookup through selfGetBean* reaches it.
		if (localBeans != null) {
			for (int i = 0; i < localBeans.length; i++) {
				initSupport.initialize(localBeans[i]);
			}
		}

		if (extendsPageName != null) {
			extendsPage = application.getPage(extendsPageName);
			if (extendsPage == null) {
				// An unknown page name is recorded as a validation message rather than thrown, so
				// initialization carries on with no parent.
				initSupport.addValidationMessage(this, "Page", 1, "Page '" + extendsPageName + "' not found.");
			} else {
				initSupport.initialize(extendsPage);
			}
		}
		
		ExpressionUtils.validateBooleanExpr(initSupport, additionalSupport, this, "Authorization", authorization);
	}

	//==== SELF

	public PageContextManager getManager() {
		return this;
	}

	//==== LOCAL

	protected PageContextManager getParent() {
		// Looks the page up on demand when called before initialize; if the name is unknown, the
		// lookup is repeated on each call.
		if ((extendsPage == null) && (extendsPageName != null)) {
			extendsPage = application.getPage(extendsPageName);
		}
		return (extendsPage == null) ? null : extendsPage.getContextManager();
	}

	/**
	 * Returns null rather than an empty list when no parameters are declared; otherwise the order
	 * is the declaration order, and a parameter counts as required unless it is marked Optional.
	 */
	protected List<PageContextManager.UrlParameter> selfGetInputParameters() {
		if (inputParameters == null) {
			return null;
		}
		List<PageContextManager.UrlParameter> params = new ArrayList<UrlParameter>(inputParameters.length);
		for (int i = 0; i < inputParameters.length;i++) {
			params.add(new UrlParameter(inputParameters[i].getName(),inputParameters[i].isRequired()));
		}
		return params;
	}

	protected boolean selfContextMatchesRequest(HttpServletRequest request, PageContext context) {
		if (context == null) {
			return false;
		}

		// the context must have the same context manager
		if (context.getContextManager() != this) {
			return false;
		}

		// now test each input parameter
		if (inputParameters != null) {
			// Each current request value is compared with the value captured at creation. For
			// example, id='5' stored and id=6 requested gives false, while a parameter absent from
			// both compares as null == null and matches.
			for (int i = 0; i < inputParameters.length; i++) {
				String valNow = request.getParameter(inputParameters[i].getName());
				// The cast relies on this manager's contexts having been created by
				// selfCreateContext, which only builds PageContextImpl.
				String valPrevious = ((PageContextImpl) context).getInputParameter(inputParameters[i].getName());
				if (!testEquality(valNow, valPrevious)) {
					return false;
				}
			}
		}

		return true;
	}

	protected PageContext selfCreateContext(HttpServletRequest request, PageContext parentContext) {
		HashMap<String, String> params = null;

		// Absent request values are not stored, so getInputParameter later returns null for them,
		// which equals an absent value on the next request.
		if ((inputParameters != null) && (inputParameters.length > 0)) {
			params = new HashMap<String, String>();
			for (int i = 0; i < inputParameters.length; i++) {
				String val = request.getParameter(inputParameters[i].getName());
				if (val != null) {
					params.put(inputParameters[i].getName(), val);
				}
			}
		}

		return new PageContextImpl(this, parentContext, params);
	}

	/**
	 * Copies the current values of the declared parameters onto the URL being built, so the
	 * context's parameters are carried forward; parameters missing from the request are skipped.
	 */
	protected void selfTransferParameters(HttpServletRequest request, UrlBuilder url) {
		if (inputParameters != null) {
			for (int i = 0; i < inputParameters.length; i++) {
				String val = request.getParameter(inputParameters[i].getName());
				if (val != null) {
					url.setParameter(inputParameters[i].getName(), val);
				}
			}
		}
	}

	/**
	 * With no Authorization child, every request is authorized.
	 */
	protected boolean selfIsAuthorized(HttpServletRequest request) {
		if (authorization == null) {
			return true;
		}
		return ExpressionUtils.getBoolean(authorization, request);
	}


	//==== PRIVATE

	private static boolean testEquality(Object o1, Object o2) {
		// Null-safe equality: two nulls are equal, and a null never equals a non-null value.
		if (o1 == null) {
			return (o2 == null);
		} else {
			return o1.equals(o2);
		}
	}

	//==== TO STRING
	
	public String toString() {
		return "Definition[" + page.getName() + "]";
	}
	
	//==== IBEANPROVIDER
	
	protected Type selfGetBeanGenericType(String iName) throws IBeanProvider.UnresolvedBeanError {
		// The first data source that returns a non-null type wins, so when two local beans share a
		// name, declaration order decides; null means the name is not defined here.
		if (localBeans == null) return null;
		if (iName == null) return null;
		for (int i = 0; i < localBeans.length; i++) {
			Type t = localBeans[i].getBeanGenericType(iName);
			if (t != null) return t;
		}
		return null;
	}

	protected Class<?> selfGetBeanType(String iName) throws IBeanProvider.UnresolvedBeanError {
		if (localBeans == null) return null;
		if (iName == null) return null;
		for (int i = 0; i < localBeans.length; i++) {
			Class<?> c = localBeans[i].getBeanType(iName);
			if (c != null) return c;
		}
		return null;
	}

	/**
	 * A data source that returns null lets the search go on to the next one; an exception from
	 * getBeanValue stops the search and propagates.
	 */
	protected Object selfGetBeanValue(final HttpServletRequest iRequest, String iName) throws Exception {
		if (localBeans == null) return null;
		if (iName == null) return null;
		for (int i = 0; i < localBeans.length; i++) {
			Object o = localBeans[i].getBeanValue(iRequest, iName);
			if (o != null) return o;
		}
		return null;
	}

	
	//==== INNER
	
	private class PageContextImpl extends PageContext {

		/**
		 * Input values captured at creation, keyed by parameter name; null when the definition
		 * declares no parameters.
		 */
		private HashMap<String, String> _inputParams;

		public PageContextImpl(IPageContextDef contextDef, PageContext parent, HashMap<String, String> iInputArgs) {
			super(contextDef, parent);
			this._inputParams = iInputArgs;
		}

		/**
		 * OnLoad actions run in declaration order; an exception stops the rest and is passed to
		 * the caller.
		 */
		protected void doLoad(HttpServletRequest request) throws Exception {
			logger.debug("load: " + this);
			if (onLoad != null) {
				for (int i = 0; i < onLoad.length; i++) {
					onLoad[i].invoke(request);
				}
			}
		}

		/**
		 * OnQuit actions run in the same order and with the same exception behaviour as OnLoad.
		 */
		protected void doQuit(HttpServletRequest request) throws Exception {
			logger.debug("quit: " + this);
			if (onQuit != null) {
				for (int i = 0; i < onQuit.length; i++) {
					onQuit[i].invoke(request);
				}
			}
		}

		protected String getInputParameter(String name) {
			if (_inputParams == null) {
				return null;
			} else {
				return _inputParams.get(name);
			}
		}

		public String toString() {
			// Renders, for example, PageCtx(edit)[id='5',] >> PageCtx(list). Each entry ends with
			// a comma, key order follows the HashMap, and parent contexts are appended in a chain.
			StringBuffer sb = new StringBuffer("PageCtx(");
			sb.append(page.getName());
			sb.append(")");
			if (_inputParams != null) {
				sb.append("[");
				for (String key : _inputParams.keySet()) {
					sb.append(key);
					sb.append("='");
					sb.append(_inputParams.get(key));
					sb.append("'");
					sb.append(",");
				}
				sb.append("]");
			}
			if (super.getParent() != null) {
				sb.append(" >> ");
				sb.append(super.getParent().toString());
			}
			return sb.toString();
		}
	}
}
