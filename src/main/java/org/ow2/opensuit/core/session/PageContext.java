package org.ow2.opensuit.core.session;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.ow2.opensuit.xml.base.page.ctx.IPageContextDef;

/**
 * The state of one page context of a user: its definition, its parent (the context it extends)
 * and the values of its PageContext-scope beans.
 */
public abstract class PageContext {

	private IPageContextDef _contextDef;
	private PageContext _parent;
	private HashMap<Object, Object> _beans = new HashMap<Object, Object>();

	public PageContext(IPageContextDef iContextDef, PageContext iParent) {
		_contextDef = iContextDef;
		_parent = iParent;
	}

	public PageContextManager getContextManager() {
		return _contextDef.getManager();
	}

	public PageContext getParent() {
		return _parent;
	}

	public Object getBeanValue(Object iKey) {
		return _beans.get(iKey);
	}

	public void setBeanValue(Object iKey, Object iValue) {
		_beans.put(iKey, iValue);
	}

	/** Called when the user enters this context. */
	protected abstract void doLoad(HttpServletRequest request) throws Exception;

	/** Called when the user leaves this context. */
	protected abstract void doQuit(HttpServletRequest request) throws Exception;
}
