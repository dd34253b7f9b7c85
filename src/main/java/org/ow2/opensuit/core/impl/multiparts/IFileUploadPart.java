package org.ow2.opensuit.core.impl.multiparts;

import java.io.InputStream;

/**
 * Generic representation of a multi-part data input or file upload stored into 
 * the multi-parts request call.
 * @see MultiPartsProcessor
 */
public interface IFileUploadPart extends IPart
{
	/** @return the stream of the data sent in the file upload part */
	InputStream getFileInputStream();

	/** @return the name of the local file which data was sent in the file upload part */
	String getFileName();

	/** @return the content-type of the data in the file upload part */
	String getFileContentType();
	
	/** @return true if the file upload part contains no data */
	boolean isEmptyStream();
}
