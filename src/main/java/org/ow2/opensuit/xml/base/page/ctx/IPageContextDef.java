/*
 * Common type for page-context elements: Definition returns itself as manager, Shared returns a
 * referenced page's manager, possibly null.
 */
package org.ow2.opensuit.xml.base.page.ctx;

import org.ow2.opensuit.core.session.PageContextManager;
import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlSubstitutionGroup;

@XmlDoc("This interface represents the execution context associated to a page.")
@XmlSubstitutionGroup
public interface IPageContextDef {

	PageContextManager getManager();
}
