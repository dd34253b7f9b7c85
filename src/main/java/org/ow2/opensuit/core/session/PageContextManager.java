package org.ow2.opensuit.core.session;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.ow2.opensuit.core.util.UrlBuilder;
import org.ow2.opensuit.xml.base.error.LocalizedError;
import org.ow2.opensuit.xml.interfaces.IBeanProvider;

/**
 * Manages the contexts of one page context definition, within its chain of parents (the contexts
 * it extends). As an IBeanProvider, a bean is looked up in its own beans, then its input
 * parameters (String beans), then its parent's.
 */
public abstract class PageContextManager implements IBeanProvider {

	//==== INNER

	public static class UrlParameter {
		private String _name;
		private boolean _required;

		public UrlParameter(String iName, boolean iRequired) {
			_name = iName;
			_required = iRequired;
		}

		public String getName() {
			return _name;
		}

		public boolean isRequired() {
			return _required;
		}
	}

	//==== HOOKS

	/** @return the manager of the extended context, or null */
	protected abstract PageContextManager getParent();

	/** @return the input parameters of this level, or null */
	protected abstract List<UrlParameter> selfGetInputParameters();

	protected abstract boolean selfContextMatchesRequest(HttpServletRequest request, PageContext context);

	protected abstract PageContext selfCreateContext(HttpServletRequest request, PageContext parentContext);

	/** Puts the input parameters of this level, from the current request, into url. */
	protected abstract void selfTransferParameters(HttpServletRequest request, UrlBuilder url);

	protected abstract boolean selfIsAuthorized(HttpServletRequest request);

	protected abstract Type selfGetBeanGenericType(String iName) throws UnresolvedBeanError;

	protected abstract Class<?> selfGetBeanType(String iName) throws UnresolvedBeanError;

	protected abstract Object selfGetBeanValue(HttpServletRequest iRequest, String iName) throws Exception;

	//==== SELF

	/**
	 * Enters this context for the request. Each level, outermost first, must have its required
	 * input parameters and be authorized, else a user error is thrown. The user's contexts that
	 * still match the request are kept; the others are quit (innermost first) and new ones
	 * created and loaded (outermost first).
	 */
	public void enterContext(HttpServletRequest iRequest) throws Exception {
		List<PageContextManager> chain = new ArrayList<PageContextManager>();
		for (PageContextManager m = this; m != null; m = m.getParent()) {
			chain.add(0, m);
		}
		for (PageContextManager m : chain) {
			List<UrlParameter> params = m.selfGetInputParameters();
			for (int i = 0; (params != null) && (i < params.size()); i++) {
				if (params.get(i).isRequired() && (iRequest.getParameter(params.get(i).getName()) == null)) {
					throw new LocalizedError(LocalizedError.USER, null, "error.missing_parameter", params.get(i).getName());
				}
			}
			if (!m.selfIsAuthorized(iRequest)) {
				throw new LocalizedError(LocalizedError.USER, null, "error.not_authorized");
			}
		}

		OpenSuitSession session = OpenSuitSession.getSession(iRequest);
		List<PageContext> current = new ArrayList<PageContext>();
		for (PageContext c = session.getPageContext(); c != null; c = c.getParent()) {
			current.add(0, c);
		}
		int kept = 0;
		while ((kept < chain.size()) && (kept < current.size())
				&& chain.get(kept).selfContextMatchesRequest(iRequest, current.get(kept))) {
			kept++;
		}
		for (int i = current.size() - 1; i >= kept; i--) {
			session.setPageContext(current.get(i));
			current.get(i).doQuit(iRequest);
		}
		PageContext context = (kept == 0) ? null : current.get(kept - 1);
		session.setPageContext(context);
		for (int i = kept; i < chain.size(); i++) {
			context = chain.get(i).selfCreateContext(iRequest, context);
			session.setPageContext(context);
			try {
				context.doLoad(iRequest);
			} catch (Exception e) {
				// a context that failed to load is not entered
				session.setPageContext(context.getParent());
				throw e;
			}
		}
	}

	/**
	 * Puts into iUrl the input parameters of each level of this chain that the user is in now.
	 */
	public void transferParameters(HttpServletRequest iRequest, UrlBuilder iUrl) {
		PageContext current = OpenSuitSession.getSession(iRequest).getPageContext();
		for (PageContextManager m = this; m != null; m = m.getParent()) {
			for (PageContext c = current; c != null; c = c.getParent()) {
				if (c.getContextManager() == m) {
					m.selfTransferParameters(iRequest, iUrl);
				}
			}
		}
	}

	//==== IBEANPROVIDER

	public Class<?> getBeanType(String iName) throws UnresolvedBeanError {
		Class<?> c = selfGetBeanType(iName);
		if ((c == null) && hasInputParameter(iName)) {
			return String.class;
		}
		return ((c == null) && (getParent() != null)) ? getParent().getBeanType(iName) : c;
	}

	public Type getBeanGenericType(String iName) throws UnresolvedBeanError {
		Type t = selfGetBeanGenericType(iName);
		if ((t == null) && hasInputParameter(iName)) {
			return String.class;
		}
		return ((t == null) && (getParent() != null)) ? getParent().getBeanGenericType(iName) : t;
	}

	public Object getBeanValue(HttpServletRequest iRequest, String iName) throws Exception {
		Object o = selfGetBeanValue(iRequest, iName);
		if ((o == null) && hasInputParameter(iName)) {
			return iRequest.getParameter(iName);
		}
		return ((o == null) && (getParent() != null)) ? getParent().getBeanValue(iRequest, iName) : o;
	}

	//==== PRIVATE

	private boolean hasInputParameter(String iName) {
		List<UrlParameter> params = selfGetInputParameters();
		for (int i = 0; (params != null) && (i < params.size()); i++) {
			if (params.get(i).getName().equals(iName)) {
				return true;
			}
		}
		return false;
	}
}
