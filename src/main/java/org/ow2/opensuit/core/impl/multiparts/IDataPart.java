package org.ow2.opensuit.core.impl.multiparts;

/**
 * Generic representation of a multi-part data input or file upload stored into 
 * the multi-parts request call.
 * @see MultiPartsProcessor
 */
public interface IDataPart extends IPart
{
	/** @return the value associated to this data input */
	String getValue();
}
