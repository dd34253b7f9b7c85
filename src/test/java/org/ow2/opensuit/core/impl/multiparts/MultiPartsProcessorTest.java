/*
 * Feeds a hand-built multipart/form-data body through MultiPartsProcessor and walks its parts in
 * order. init() positions the processor on the first part, and getCurrentPart returns that part.
 * Each getNextPart call then advances, until it returns null after the closing boundary. The body
 * holds a text field, a file with content, and a file input whose filename is empty.
 */
package org.ow2.opensuit.core.impl.multiparts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

public class MultiPartsProcessorTest {

	@Test
	public void givesDataPartsAndFileUploads() throws Exception {
		String body = "--XyZ\r\n"
				+ "Content-Disposition: form-data; name=\"title\"\r\n\r\n"
				+ "h\u00e9llo\r\n"
				+ "--XyZ\r\n"
				+ "Content-Disposition: form-data; name=\"doc\"; filename=\"a.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n"
				+ "line 1\r\nline 2\r\n"
				+ "--XyZ\r\n"
				+ "Content-Disposition: form-data; name=\"none\"; filename=\"\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n"
				+ "\r\n--XyZ--\r\n";
		// The body is encoded in UTF-8 and the same charset is passed, so the é in the title field
		// decodes back to the same string.
		MultiPartsProcessor processor = new MultiPartsProcessor("multipart/form-data; boundary=XyZ",
				new ByteArrayInputStream(body.getBytes("UTF-8")), "UTF-8", 0);
		// init() must run before getCurrentPart, which then returns the first part without
		// advancing.
		processor.init();

		IDataPart data = (IDataPart) processor.getCurrentPart();
		assertEquals("title", data.getInputName());
		assertEquals("h\u00e9llo", data.getValue());
		assertEquals("h\u00e9llo", processor.getData("title"));

		IFileUploadPart file = (IFileUploadPart) processor.getNextPart();
		assertEquals("doc", file.getInputName());
		assertEquals("a.txt", file.getFileName());
		assertEquals("text/plain", file.getFileContentType());
		assertFalse(file.isEmptyStream());
		assertEquals("line 1\r\nline 2", read(file.getFileInputStream()));

		// A part whose filename attribute is empty counts as an empty stream, and its stream reads
		// as nothing.
		IFileUploadPart empty = (IFileUploadPart) processor.getNextPart();
		assertEquals("none", empty.getInputName());
		assertTrue(empty.isEmptyStream());
		assertEquals("", read(empty.getFileInputStream()));

		assertNull(processor.getNextPart());
	}

	/**
	 * Reads the stream one byte at a time until read returns -1, then decodes the collected bytes
	 * as UTF-8.
	 */
	private static String read(InputStream iInput) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int c = iInput.read(); c >= 0; c = iInput.read()) {
			out.write(c);
		}
		return out.toString("UTF-8");
	}
}
