package org.ow2.opensuit.xmlmap.interfaces;

public interface IInitializationSupport {

	/**
	 * Records a message about iObject's element; levels: 1 error, 2 warning, 3 info.
	 */
	void addValidationMessage(Object iObject, String iAttribute, int iLevel, String iMessage);

	/**
	 * Initializes iObject now, unless already done, and returns whether its initialization added
	 * no level-1 message. A null object gives false.
	 */
	boolean initialize(Object iObject);
}
