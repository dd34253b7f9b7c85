/*
 * Reuses another page's execution context instead of declaring a new one. At initialization it
 * looks the named page up, records a validation message if the page is missing, or else
 * initializes that page. getManager returns the referenced page's context manager. It looks the
 * page up again on demand if called before initialize, and returns null when no name is set or the
 * page cannot be found.
 */
package org.ow2.opensuit.xml.base.page.ctx;

import org.ow2.opensuit.core.session.PageContextManager;
import org.ow2.opensuit.xml.base.Application;
import org.ow2.opensuit.xml.base.page.IPage;
import org.ow2.opensuit.xmlmap.annotations.XmlAttribute;
import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlElement;
import org.ow2.opensuit.xmlmap.annotations.XmlRoot;
import org.ow2.opensuit.xmlmap.interfaces.IInitializable;
import org.ow2.opensuit.xmlmap.interfaces.IInitializationSupport;

/**
 * Defines a shared execution context, this is, a context defined in a page and that can 
 * be accessed freely from other pages.
 * 
 */
@XmlDoc("Page context reference."
		+ "<br/>This component allows to declare that some page shares the same execution context than another one."
		+ "<br>Beans and url parameters defined in the referenced context may be accessed freely.")
@XmlElement
public class Shared implements IPageContextDef, IInitializable {

	@XmlRoot
	private Application application;
	@XmlDoc("The page name to share context with.")
	@XmlAttribute(name = "Page")
	private String page;
	
	/**
	 * Page resolved from the Page attribute; null until the lookup succeeds.
	 */
	private IPage refPage;

	//===== INTERFACE
	
	public void initialize(IInitializationSupport initSupport, Object additionalSupport) {
		
		if (page != null) {
			refPage = application.getPage(page);
			if (refPage == null) {
				initSupport.addValidationMessage(this, "Page", 1, "Page '" + page + "' not found.");
			} else {
				initSupport.initialize(refPage);
			}
		}
	
	}

	//==== SELF
	
	public PageContextManager getManager() {
		if ((refPage == null) && (page != null)) {
			refPage = application.getPage(page);
		}
		return (refPage == null) ? null : refPage.getContextManager();
	}

	//==== TO STRING
	
	public String toString() {
		return "Shared[" + page + "]";
	}
}
