package org.ow2.opensuit.xml.interfaces;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The root of a site model: serves every request of the servlet.
 */
public interface IRequestProcessor {

	void service(HttpServletRequest iRequest, HttpServletResponse iResponse) throws Exception;
}
