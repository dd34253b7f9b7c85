/*
 * Stands in for an HTTP response outside a servlet container by sending all body output into one
 * file stream in the given encoding. Header, cookie, status, redirect, error and buffer calls have
 * no effect; isCommitted reports false and getBufferSize reports 0. getWriter and getOutputStream
 * return the same two objects on every call, and both end in the same file stream, so callers may
 * mix them. The encoding and locale passed to the constructor are returned as given, and setLocale
 * and setContentType do not change them.
 */
package org.ow2.opensuit.core.impl.file.fake_j2ee;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

public class FakeResponse implements HttpServletResponse {
	/**
	 * Raw byte target; byte writes on _output bypass the writer and go straight here.
	 */
	private FileOutputStream _file ;
	private ServletOutputStream _output ;
	/**
	 * Shared by getWriter and _output; it buffers encoded text, so it must be flushed before raw
	 * bytes go to _file.
	 */
	private PrintWriter _writer ;
	private Locale _locale ;
	private String _encoding ;
	
	public FakeResponse(FileOutputStream iOutput, String iEncoding, Locale iLocale) {
		_encoding = iEncoding ;
		_locale = iLocale ;
		// The writer writes into the given file stream; print calls on _output go to the writer, and
		// its bytes to the file stream after what the writer holds.
		_file = iOutput ;
		_output = new FakeServletOutputStream() ;
		try {
			_writer = new PrintWriter(new OutputStreamWriter(iOutput, iEncoding)) ;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}

	public void addCookie(Cookie cookie) {
	}

	public void addDateHeader(String name, long date) {
	}

	public void addHeader(String name, String value) {
	}

	public void addIntHeader(String name, int value) {
	}

	public boolean containsHeader(String name) {
		return false;
	}

	public String encodeRedirectUrl(String url) {
		// No session id is added outside a container: the URL is returned unchanged.
		return url ;
	}

	public String encodeRedirectURL(String url) {
		return url ;
	}

	public String encodeUrl(String url) {
		return url ;
	}

	public String encodeURL(String url) {
		return url ;
	}

	public void sendError(int statusCode, String message) throws IOException {
	}

	public void sendError(int statusCode) throws IOException {
	}

	public void sendRedirect(String location) throws IOException {
	}

	public void setDateHeader(String name, long date) {
	}

	public void setHeader(String name, String value) {
	}

	public void setIntHeader(String name, int value) {
	}

	public void setStatus(int statusCode, String message) {
	}

	public void setStatus(int statusCode) {
	}

	/**
	 * Does nothing, so text written through the writer reaches the file only when the writer or
	 * _output is flushed or closed.
	 */
	public void flushBuffer() throws IOException {
	}

	public int getBufferSize() {
		return 0;
	}

	public String getCharacterEncoding() {
		return _encoding ;
	}

	public Locale getLocale() {
		return _locale ;
	}

	/**
	 * Returns the one inner stream made in the constructor, not a new one per call.
	 */
	public ServletOutputStream getOutputStream() throws IOException {
		return _output ;
	}

	public PrintWriter getWriter() throws IOException {
		return _writer ;
	}

	public boolean isCommitted() {
		return false ;
	}

	public void reset() {
	}

	public void resetBuffer() {
	}

	public void setBufferSize(int size) {
	}

	public void setContentLength(int length) {
	}

	public void setContentType(String type) {
	}

	public void setLocale(Locale locale) {
	}
	
	/**
	 * The print and println calls go to the shared _writer, so text written through
	 * getOutputStream and through getWriter ends up in one character stream; bytes go to the file
	 * stream once the writer is flushed. Flush and close also act on that writer.
	 */
	private class FakeServletOutputStream extends ServletOutputStream {
		public void print(String value) throws IOException {
			_writer.print(value) ;
		}

		public void print(boolean value) throws IOException {
			_writer.print(value) ;
		}

		public void print(char value) throws IOException {
			_writer.print(value) ;
		}

		public void print(int value) throws IOException {
			_writer.print(value) ;
		}

		public void print(long value) throws IOException {
			_writer.print(value) ;
		}

		public void print(float value) throws IOException {
			_writer.print(value) ;
		}

		public void print(double value) throws IOException {
			_writer.print(value) ;
		}

		public void println() throws IOException {
			_writer.println() ;
		}

		public void println(String value) throws IOException {
			_writer.println(value) ;
		}

		public void println(boolean value) throws IOException {
			_writer.println(value) ;
		}

		public void println(char value) throws IOException {
			_writer.println(value) ;
		}

		public void println(int value) throws IOException {
			_writer.println(value) ;
		}

		public void println(long value) throws IOException {
			_writer.println(value) ;
		}

		public void println(float value) throws IOException {
			_writer.println(value) ;
		}

		public void println(double value) throws IOException {
			_writer.println(value) ;
		}

		/**
		 * Closing the PrintWriter also closes the OutputStreamWriter and the file stream under it,
		 * so this ends all output to the file.
		 */
		public void close() throws IOException {
			_writer.close() ;
		}

		public void flush() throws IOException {
			_writer.flush() ;
		}

		/**
		 * The flush keeps file order equal to call order: print("a") then write of the byte 'b'
		 * gives "ab", whereas without it "b" would land before the still-buffered "a".
		 */
		public void write(byte[] b, int off, int len) throws IOException {
			_writer.flush() ;
			_file.write(b, off, len) ;
		}

		public void write(byte[] b) throws IOException {
			// Passes the whole array, so a null b throws NullPointerException at b.length.
			write(b, 0, b.length) ;
		}

		/**
		 * Same flush-first ordering as the array form; FileOutputStream writes only the low 8 bits
		 * of b.
		 */
		public void write(int b) throws IOException {
			_writer.flush() ;
			_file.write(b) ;
		}		
	} ;
}
