package org.ow2.opensuit.xml.interfaces;

/**
 * Checks, while the model initializes, what only the running web application knows.
 */
public interface IValidationSupport {

	/**
	 * @return whether the web application holds the resource at iResourcePath
	 */
	boolean checkResource(String iResourcePath);
}
