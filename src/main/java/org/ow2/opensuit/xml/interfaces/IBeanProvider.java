package org.ow2.opensuit.xml.interfaces;

import java.lang.reflect.Type;

import javax.servlet.http.HttpServletRequest;

/**
 * Gives the beans that expressions name. Each method returns null for a bean it does not provide.
 */
public interface IBeanProvider {

	Class<?> getBeanType(String iName) throws UnresolvedBeanError;

	Type getBeanGenericType(String iName) throws UnresolvedBeanError;

	Object getBeanValue(HttpServletRequest iRequest, String iName) throws Exception;

	/**
	 * The bean is provided, but its type could not be resolved.
	 */
	public static class UnresolvedBeanError extends Exception {
		private static final long serialVersionUID = 1L;

		public UnresolvedBeanError(String iName) {
			super("Bean '" + iName + "' is declared but its type is unresolved.");
		}
	}
}
