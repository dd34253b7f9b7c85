package org.ow2.opensuit.core.impl.multiparts;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Gives an iterator on a multi-parts content type request processing. 
 * The parts are data inputs or file uploads.<br>
 * Data are not analyzed but instances are returned while 
 * the content type analyze is performed.
 * 
 */
public class MultiPartsProcessor
{
	/** The logger */
	private static Log logger = LogFactory.getLog(MultiPartsProcessor.class);
	
	/** Pool of all data non file upload parameters */
	private static HashMap<String, String> _params = new HashMap<String, String>();
	
	/** Carriage return character code */
	private static char CR = 13;
	/** Line feed character code */
	private static char LF = 10;
	/** Carriage return + Line feed */
	private static String CRLF = ""+CR + LF;

	/** Blanks characters */
	private static String BLANK_CHARS = " \t";
	/** Characters separating a header content */
	private static String HEADERSEP_CHARS = "=;:";
	
	/** Maximum length of unused multi-part data to trace */
	private static int BUFFER_MAX_LEN = 128;

	/** Data non file upload parameters read by this processor */
	private HashMap<String, String> _requestParams = new HashMap<String, String>();

	/** Buffer used for current data part */
	private ByteArrayOutputStream _bytesBuffer = new ByteArrayOutputStream();

	/** Current part of the multiparts scanning */
	private IPart curPart;
	/** Encoding used for non binary datas */
	private String encoding;
	
	// Multi-parts scanning
	
	/** Boundary separating each part */
	private byte[] _boundary;

	/** input stream used for scanning */
	private InputStream _input;

	/** Buffer used to detect the boundary */
	private byte[] _fifoBuffer;

	/** Current position in the buffer */
	private int _fifoPos = 0;

	/** The last read byte */
	private int _curByte;

	/**
	 * New Multi-parts processor
	 * @param iRequest the servlet request to scan
	 * @param iCharSet the character set encoding
	 * @param iBufferSize the buffer size : <em>0 if no buffer</em>
	 * @throws IOException if an <code>IOException</code> occurred
	 */
	public MultiPartsProcessor(HttpServletRequest iRequest, String iCharSet, int iBufferSize) throws IOException
	{
		this(iRequest.getContentType(), iRequest.getInputStream(), iCharSet, iBufferSize);
	}

	/**
	 * New Multi-parts processor
	 * @param iContentType the content type to parse (must contain the boundary)
	 * @param iInput the input stream where data are read
	 * @param iCharSet the character set encoding
	 * @param iBufferSize the buffer size (<code>0</code> if no buffer)
	 */
	public MultiPartsProcessor(String iContentType, InputStream iInput, String iCharSet, int iBufferSize)
	{
		_input = iInput;
		if (iBufferSize > 0)
		{
			_input = new BufferedInputStream(iInput, iBufferSize);
		}
		encoding = iCharSet;

		// Extract boundary		
		String boundary = extractBoundary(iContentType);
		logger.debug("new MultiPartsProcessor with boundary ["+boundary+"].");
		boundary = CRLF + "--" + boundary;
		
		_boundary = boundary.getBytes();
	}

	/** 
	 * Initialization of the multi-parts scanning.
	 * Processor is ready when this method has been called.
	 * @throws IOException if an <code>IOException</code> occurred
	 */
	public void init()
		throws IOException
	{
		_fifoBuffer = new byte[_boundary.length];
		_fifoPos = 0;

		// Init with CRLF (no in the boundary definition...)
		_fifoBuffer[0] = (byte) CR;
		_fifoBuffer[1] = (byte) LF;

		// Read the first part of the message
		fillBuffer(_fifoBuffer, 2, _boundary.length - 2);

		internalGetNextPart();
	}

	/** Extracts boundary from the content type */	
	private static String extractBoundary(String iContentType)
	{
		int idx = iContentType.lastIndexOf("boundary=");
		if (idx < 0)
		{
			return null;
		}
		String boundary = iContentType.substring(idx+9);
		if (boundary.charAt(0) == '\"')
		{
			idx = boundary.lastIndexOf('\"');
			boundary = boundary.substring(1, idx);
		}
		return boundary;
	}
	
	/** Tests if we get the boundary in the buffer */
	private boolean isOnBoundary()
	{
		for (int i = _boundary.length-1; i >= 0; i--)
		{
			if (_boundary[i] != _fifoBuffer[(i + _fifoPos) % _boundary.length])
			{
				return false;
			}
		}
		return true;
	}
	
	/** Gets next part data */
	private IPart internalGetNextPart()
		throws IOException
	{
		curPart = null;
		_bytesBuffer.reset();

		// Skip data to the boundary
		int skipped = 0;
		int c;
		int b1, b2;
		while ((c = readUntilBoundary()) >= 0)	// Boundary reached if -1
		{
			if (skipped <= BUFFER_MAX_LEN)
			{
				_bytesBuffer.write(c);
			}
			skipped++;
		}

		if (skipped > 0)
		{
			logger.debug("Skipped " + skipped + " bytes from last part.");
		}
		
		b1 = nextByte();
		b2 = nextByte();
		if (b1 == CR && b2 == LF)
		{
			HashMap<String, String> headers = readHeaders();	// End headers with CR+LF

			int nbread = fillBuffer(_fifoBuffer, 0, _fifoBuffer.length);
			_fifoPos = 0;

			if (nbread < _boundary.length)
			{
				logger.error("Unexpected input stream end (" + nbread + " bytes read instead of " + _boundary.length + ").");
				return null;
			}

			// We have our content (file upload or data)

			String fileName = headers.get("content-disposition@filename");
			if (fileName != null)
			{
				return curPart = new FileUploadPart(headers);
			}

			// Data, read the value
			String inputName = headers.get("content-disposition@name");
			_bytesBuffer.reset();						
			while ((c = readUntilBoundary()) >= 0)
			{
				_bytesBuffer.write(c);
			}
			String inputValue = _bytesBuffer.toString(encoding);
			
			curPart = new DataPart(inputName, inputValue);
			_requestParams.put(inputName, inputValue);

			return curPart;
		}

		if (b1 != '-' || b2 != '-')
		{
			logger.warn("Unexpected bytes after terminating boundary: '"+b1+"' '"+b2+"'");
		}

		// Terminating boundary: skip the remaining data
		b1 = nextByte();
		b2 = nextByte();
		if (b1 >= 0 && b2 >= 0)
		{
			_bytesBuffer.reset();
			skipped = 0;
			if (b1 != CR || b2 != LF)
			{
				_bytesBuffer.write(b1);
				_bytesBuffer.write(b2);
				skipped += 2;
			}
			while ((c = nextByte()) >= 0)
			{
				if (skipped <= BUFFER_MAX_LEN)
				{
					_bytesBuffer.write(c);
				}
				skipped++;
			}

			logger.debug("Terminating boundary read. No more part.");
			return null;
		}

		logger.debug("Terminating boundary read. No more part.");
		return null;
	}

	/** Reads headers of the current data part */
	private HashMap<String, String> readHeaders()
		throws IOException
	{
		HashMap<String, String> headers = new HashMap<String, String>();

		while (_curByte >= 0)
		{
			String headerLine = readUnicodeLine();
			if (headerLine == null)
			{
				break;
			}

			StringParser parser = new StringParser(headerLine);
			readHeader(parser, headers);

			if (parser.available() > 0)
			{
				logger.warn("Skipped "+parser.available()+" chars after terminating boundary: ["+parser.getAvailable()+"].");
			}
		}
		return headers;			
	}

	/** Reads one header of the current data part */
	private void readHeader(StringParser iParser, HashMap<String, String> headers)
		throws IOException
	{
		String headerName = iParser.readStringUntil(BLANK_CHARS + HEADERSEP_CHARS + CR);
		if (headerName == null)
		{
			logger.warn("Null header name read. Skip rest of line.");
			return;
		}
		headerName = headerName.toLowerCase();

		// Reads ':' then skip blanks

		if (!iParser.readChar(':', BLANK_CHARS))
		{
			logger.warn("':' expected after header name [" + headerName + "] : '"+_curByte+"' read instead. Skip rest of line.");
			return;
		}
		iParser.skipChars(BLANK_CHARS);

		String headerValue = iParser.readStringUntil(BLANK_CHARS + HEADERSEP_CHARS + CR);
		if (headerValue == null)
		{
			logger.warn("Null header value read for [" + headerName + "].");
			headers.put(headerName, headerName);
		}
		else
		{
			headers.put(headerName, headerValue);
		}

		// Skip blanks for following optional headers
		iParser.skipChars(BLANK_CHARS);

		// Read 0 or more optional headers

		while (iParser.available() > 0)
		{
			// Read all option headers

			if (!iParser.readChar(';', BLANK_CHARS))
			{	
				logger.warn("';' expected after header name and value [" + headerName + "] = [" + headerValue + "] : '"+_curByte+"' read instead. Skip rest of line.");
				return;
			}
			iParser.skipChars(BLANK_CHARS);
	
			String optName = iParser.readStringUntil(BLANK_CHARS + HEADERSEP_CHARS + CR);
			if (optName == null)
			{
				logger.warn("Null optional header name. Skip rest of line.");
				return;
			}
	
			// Reads '=' then skip blanks
			if (!iParser.readChar('=', BLANK_CHARS))
			{
				logger.warn("'=' expected after header optional name ["+ optName + "]. '"+_curByte+"' read instead. Skip rest of line.");
				return;
			}

			boolean quotes = iParser.readChar('"', BLANK_CHARS);
			String optValue = (quotes) ? iParser.readStringUntil("\"" + CR) : iParser.readStringUntil(";" + CR);
			if (quotes)
			{
				if (!iParser.readChar('"', null))
				{
					logger.warn("Closing quotes expected after header optional [" + optName + "] = [" + optValue + "]. '"+_curByte+"' read instead. Skip rest of line.");
					return;
				}
			}
	
			if (optValue == null)
			{
				headers.put(headerName + "@" + optName, "");
			}
			else
			{
				headers.put(headerName + "@" + optName, optValue);
			}

			iParser.skipChars(BLANK_CHARS);
		}
	}

	/** Scans until the boundary: return -1 */
	private int readUntilBoundary()
		throws IOException
	{
		if (isOnBoundary())
		{
			return -1;
		}

		int newc = nextByte();

		if (newc < 0)
		{
			logger.error("Error: end of input stream reached before terminating boundary!");
			throw new IOException("End of input stream reached before terminating boundary.");
		}

		int retc = _fifoBuffer[_fifoPos];
		if (retc < 0)
		{
			retc += 256;
		}

		_fifoBuffer[_fifoPos] = (byte) newc;
		_fifoPos++;
		if (_fifoPos >= _boundary.length)
		{
			_fifoPos = 0;
		}
		return retc;
	}

	/** Reads next inputstream byte */
	private int nextByte() 
		throws IOException 
	{
		_curByte = _input.read();
		return _curByte;
	}

	/** Fill the FIFO for the boundary */
	private int fillBuffer(byte[] oBuffer, int iOffset, int iLen)
		throws IOException
	{
		int len = _input.read(oBuffer, iOffset, iLen);
		while (len < iLen)
		{
			int b = _input.read();
			if (b < 0)
			{
				return len;
			}
			oBuffer[iOffset + len] = (byte) b;
			len++;
		}
		return len;
	}

	/** Reads next line from the input stream */
	private String readUnicodeLine() throws IOException
	{
		_bytesBuffer.reset();
		int b1 = nextByte();
		int b2 = nextByte();
		while (b2 >= 0)
		{
			if (b1 == CR && b2 == LF)
			{
				break;
			}
			_bytesBuffer.write(b1);
			b1 = b2;
			b2 = nextByte();
		}
		if (_bytesBuffer.size() == 0)
		{
			return null;
		}
		return _bytesBuffer.toString(encoding);
	}

	/** @return the current multi-part read */
	public IPart getCurrentPart()
	{
		return curPart;
	}
	
	/** Gets next included part */
	public IPart getNextPart()
		throws IOException
	{
		return internalGetNextPart();
	}

	/** @return the String value associated to the data name in a non file upload part */
	public String getData(String iName)
	{
		return _requestParams.get(iName);
	}

	/**
	 * Generic representation of a multi-part data input or file upload stored into 
	 * the multi-parts request call.
	 * @see MultiPartsProcessor
	 */
	private static class DataPart implements IDataPart
	{
		/** The name of this data part */
		private String name;
		/** Its associated value */
		private String value;
		
		/** 
		 * New generic data part 
		 * @param name the name of the data part
		 * @param value the associated value
		 */
	    public DataPart(String name, String value)
	    {
	        this.name = name;
	        this.value = value;
	    }

	    /** @return the name of this data part */
	    public String getInputName()
	    {
	        return name;
	    }
	    
	    /** @return the value associated to this data input */
	    public String getValue()
	    {
	        return value;
	    }

	    public String toString()
	    {
	    	return "Data Part ["+getInputName()+"]:["+getValue()+"]";
	    }
	}

	/**
	 * Generic representation of a multi-part data input or file upload stored into 
	 * the multi-parts request call.
	 * @see MultiPartsProcessor
	 */
	private class FileUploadPart extends InputStream implements IFileUploadPart
	{
		/** Headers of this part */
		private HashMap<String, String> headers;
		
		private boolean empty;
		
		/**
		 * Constructs a part wrapper for a file upload.
		 * @param iHeaders the headers of the data part
		 */
	    public FileUploadPart(HashMap<String, String> iHeaders)
	    {
	        headers = iHeaders;
	        empty = isOnBoundary();
	    }

	    /** @return the name of this data part */
	    public String getInputName()
	    {
	        return headers.get("content-disposition@name");
	    }
	    
	    /** @return the content-type of the data in the file upload part */
	    public String getFileContentType()
	    {
	        return headers.get("content-type");
	    }

	    /** @return the name of the local file which data was sent in the file upload part */
	    public String getFileName()
	    {
	        return headers.get("content-disposition@filename");
	    }
	    
	    public boolean isEmptyStream()
	    {
	    	return empty;
	    }
	  
	    /** @return the stream of the data sent in the file upload part */
	    public InputStream getFileInputStream()
	    {
	    	return this;
	    }

	    public int read()
	        throws IOException
	    {
	        return readUntilBoundary();
	    }
	    
	    public String toString()
	    {
	    	return "File Part ["+getInputName()+"]:["+getFileName()+"] ("+getFileContentType()+")";
	    }
	}
	
	/**
	 * String parser which is not an <code>InputStream</code>
	 */
	private static class StringParser
	{
		/** The string to parse */
		private String _string;
		
		/** Index in the string */
		private int idx = 0;
		
		/** 
		 * New String Parser 
		 * @param iString the string to parse
		 */
		public StringParser(String iString)
		{
			_string = iString;
		}
		
		/** @return available character */
		public int available()
		{
			return _string.length() - idx;
		}
		
		public String getAvailable()
		{
			return _string.substring(idx);
		}
		
		/** @return the current character */
		private int curChar()
		{
			if (idx >= _string.length())
			{
				return -1;
			}
			return _string.charAt(idx);
		}
		
		/** @return the next character */
		private int nextChar()
		{
			idx++;
			return curChar(); 
		}
		
		/** Skips optional chars and tries to find c. If so, removes read characters */
		public boolean readChar(char c, String skip)
		{
			if (skip != null)
			{
				skipChars(skip);
			}
			if (curChar() != c)
			{
				return false;
			}
			nextChar();
			return true;
		}
		
		/** Skip chars in the string */
		public void skipChars(String chars)
		{
			while (curChar() >= 0 && chars.indexOf(curChar()) >= 0)
			{
				nextChar();
			}
		}
		
		/** Read the string until chars are found */
		public String readStringUntil(String chars) 
			throws IOException
		{
			StringBuffer sb = new StringBuffer();
			while (curChar() >= 0 && chars.indexOf(curChar()) < 0)
			{
				sb.append((char)curChar());
				nextChar();
			}
			if (sb.length() == 0)
			{
				return null;
			}
			return sb.toString();
		}
	}
}
