package org.ow2.opensuit.xmlmap.interfaces;

/**
 * An object of the model that checks and prepares itself once the whole model is built.
 */
public interface IInitializable {

	/**
	 * Called once. additionalSupport is the IValidationSupport given to the XmlInstantiator.
	 */
	void initialize(IInitializationSupport initSupport, Object additionalSupport);
}
