/*
 * Contract for a named URL parameter whose value is computed from the current request, as DynParam
 * and ViewPointParam do.
 */
package org.ow2.opensuit.xml.base.param;

import javax.servlet.http.HttpServletRequest;

import org.ow2.opensuit.xmlmap.annotations.XmlDoc;
import org.ow2.opensuit.xmlmap.annotations.XmlSubstitutionGroup;

@XmlDoc("IUrlParameter details (TODO).")
@XmlSubstitutionGroup
public interface IUrlParameter {

	public String getName();

	public String getValue(HttpServletRequest iRequest) throws Exception;

}
