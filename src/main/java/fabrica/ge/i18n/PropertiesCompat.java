/*
 * Parses key and value pairs from a Reader into this Hashtable as Strings. load wraps the reader
 * in a LineReader, whose readLine builds one logical line at a time in lineBuf. parseLines then
 * finds the key's end and the value's start, and decodeEscapes turns each span into a String
 * before put. Only loading is provided. The LineReader keeps leftover input between calls, so it
 * lives for one whole load.
 */
package fabrica.ge.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Hashtable;

/**
 * Simplified version of java.util.Properties.  
 */
public class PropertiesCompat extends Hashtable<Object,Object> {

	private static final char[] 
       hexDigit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * The default values for this Properties.
	 */
	protected PropertiesCompat defaults;

    /**
     * Creates an empty property list with no default values.
     */
    public PropertiesCompat() {
	this(null);
    }
    
    /**
     * Reads all lines and puts their keys and values into this table.
     */
    private void parseLines(LineReader reader) throws IOException {

        String key, value;
	// Scratch buffer shared across lines; a longer key or value gets a larger buffer for that call
	// only.
	char[] worker = new char[1024];
        // Each pass handles one logical line; the loop ends when readLine returns -1.
        for (;;) {
            int curLen = reader.readLine();
            if (curLen<0) return;
            // valStart defaults to the line end, so a line holding only a key gets an empty value.
            int start=0, keyCut, valStart=curLen;

            // precedingBackslash is true after an odd run of backslashes; finishedKey records
            // whether an '=' or ':' already ended the key.
            boolean	precedingBackslash=false, finishedKey=false;
            // The key ends at the first unescaped '=', ':' or whitespace; "a\=b" keeps the '=' in
            // the key.
            for (keyCut=start; keyCut<curLen; keyCut++) {
                char c = reader.lineBuf[keyCut];
                // Example: for "a:b", keyCut stops at 1 and valStart is 2.
                if ((c=='=' || c==':') && !precedingBackslash) {
                    valStart=keyCut+1;
                    finishedKey=true;
                    break;
                } else if ((c==' ' || c=='\t' || c=='\f') && !precedingBackslash) {
                    valStart=keyCut+1;
                    break;
                }
                // Toggling makes "\\\\" an escaped backslash, so the character after it is not
                // escaped.
                if (c=='\\')
                    precedingBackslash = !precedingBackslash;
                else
                    precedingBackslash = false;
            }
            // Skips whitespace and at most one separator, so "a = b", "a=b" and "a b" all yield
            // value "b".
            while (valStart<curLen) {
                // Example: for "a = b", the key ends at the space (keyCut 1, valStart 2); '=' is
                // skipped because finishedKey is still false, then the space, so valStart is 4 on
                // 'b'.
                char c = reader.lineBuf[valStart];
                if (c!=' ' && c!='\t' &&  c!='\f') {
                    if (!finishedKey && (c=='=' || c==':')) {
                        finishedKey = true;
                    } else
                        break;
                }
                valStart++;
            }
            // The key is the span from 0 to keyCut, decoded in the same way as the value.
            key = decodeEscapes(reader.lineBuf, start, keyCut, worker);
            // The value runs to the end of the line, so trailing whitespace is kept.
            value =  decodeEscapes(reader.lineBuf, valStart, curLen-valStart, worker);
            // A repeated key keeps the last value read.
            put(key, value);
        }
    }

    /**
     * Decodes the backslash escapes of a key or value.
     */
    private String decodeEscapes(char[] lineBuffer, int start,
				 int len, char[] worker) {

	// Example: a span of 1500 chars gets a new 3000-char buffer; the caller's worker is unchanged,
	// because only the local parameter is reassigned.
	if (worker.length<len) {
	    // Doubles the needed length; overflow is clamped to Integer.MAX_VALUE.
	    int buflen = len+len;
	    if (buflen<0)
		buflen = Integer.MAX_VALUE;
	    worker = new char[buflen];
	}

	int outPtr = 0;
	// From here len is the end index, so the loop reads lineBuffer from start up to start + len.
	len += start;
	for (int inPtr = start; inPtr<len; ) {
	    char c = lineBuffer[inPtr++];
	    if (c=='\\') {
		// The character after a backslash is always consumed as the escape code.
		c = lineBuffer[inPtr++];
		if (c == 'u') {
		    c = 0;

		    for (int i=0; i<4; i++) {
			char cc = lineBuffer[inPtr++];
			switch (cc) {
			case '0': case '1': case '2': case '3':
			case '4': case '5': case '6': case '7':
			case '8': case '9':
			    c = (char) ((c<<4)+cc-'0');
			    break;
			case 'A': case 'B': case 'C':
			case 'D': case 'E': case 'F':
			    c = (char) ((c<<4)+10+cc-'A');
			    break;
			case 'a': case 'b': case 'c':
			case 'd': case 'e': case 'f':
			    c = (char) ((c<<4)+10+cc-'a');
			    break;
			default:
			    // A non-hex digit throws, which aborts the whole load.
			    throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
			}
		    }

		    worker[outPtr++]=c;
		} else {
		    // Only t, r, n and f become control characters; any other escaped character stands for
		    // itself, so "\:" gives ':'.
		    if (c == 't') c = '\t';
		    else if (c == 'r') c = '\r';
		    else if (c == 'n') c = '\n';
		    else if (c == 'f') c = '\f';
		    worker[outPtr++] = c;
		}
	    } else
		worker[outPtr++] = c;
	}

	// Only the written prefix of worker becomes the string.
	return new String(worker, 0, outPtr);
    }

  /**
   * Synchronized like Hashtable's own methods, so a load is not interleaved with other
   * synchronized calls on this table.
   */
  public synchronized void load(Reader reader) throws IOException {
      parseLines(new LineReader(reader));
  }
    
    /**
     * Creates an empty property list with the specified defaults.
     */
    public PropertiesCompat(PropertiesCompat defaults) {
	super();
	// defaults may be null, which is what the no-argument constructor passes.
	this.defaults = defaults;
    }



	/**
	 * Each readLine puts one logical line into lineBuf and returns its length, or -1 at end of
	 * input; comment and blank lines are skipped and continuation lines joined.
	 */
	class LineReader {
		
		public LineReader(Reader reader) {
			this.reader = reader;
			// Input is pulled 8192 chars at a time into charBuffer.
			this.charBuffer = new char[8192];
		}

		/**
		 * When set, bytes are read and mapped one to one onto chars as ISO-8859-1; otherwise chars
		 * come from reader.
		 */
		InputStream inputStream;

		Reader reader;

		/**
		 * Holds the current logical line; parseLines reads lineBuf from 0 up to the length
		 * readLine returns.
		 */
		char[] lineBuf = new char[1024];

		char[] charBuffer;

		/**
		 * inLimit is the number of chars the last read filled and inOff the next unread index;
		 * both persist across readLine calls, so leftover input carries into the next line.
		 */
		int inLimit=0;

		int inOff=0;

		byte[] byteBuffer;

			int readLine() throws IOException {
	int len = 0;
	char c;

	boolean skipWhiteSpace = true;
	boolean isCommentLine = false;
	boolean isNewLine = true;
	boolean appendedLineBegin = false;
	boolean precedingBackslash = false;
	// skipLF drops the LF of a CRLF that ended a continued line.
	boolean skipLF = false;

	while (true) {
	    if (inOff >= inLimit) {
		inLimit = inputStream==null?
		    reader.read(charBuffer)
		    :inputStream.read(byteBuffer);
		inOff = 0;
		// At end of input an unterminated last line is still returned; a pending comment or empty
		// line gives -1.
		if (inLimit <= 0) {
		    if (len==0 || isCommentLine) {
			return -1;
		    }
		    return len;
		}
	    }
	    if (inputStream != null) {
		//The line below is equivalent to calling a
		//ISO8859-1 decoder.
		c = (char) (0xff & byteBuffer[inOff++]);
	    } else {
		c = charBuffer[inOff++];
	    }
	    if (skipLF) {
		skipLF = false;
		if (c == '\n') {
		    continue;
		}
	    }
	    // Leading whitespace is dropped; blank line breaks are dropped too, except right after a
	    // continuation.
	    if (skipWhiteSpace) {
		if (c == ' ' || c == '\t' || c == '\f') {
		    continue;
		}
		if (!appendedLineBegin && (c == '\r' || c == '\n')) {
		    continue;
		}
		skipWhiteSpace = false;
		appendedLineBegin = false;
	    }
	    if (isNewLine) {
		isNewLine = false;
		// '#' or '!' marks a comment only as the first non-blank character of a line, never inside
		// a continued line.
		if (c == '#' || c=='!') {
		    isCommentLine = true;
		    continue;
		}
	    }

	    if (c != '\n' && c != '\r') {
		lineBuf[len++] = c;
		// Grows as soon as it fills, so the next write always has room; 1024 doubles to 2048.
		if (len == lineBuf.length) {
		    int newLength = lineBuf.length * 2;
		    if (newLength < 0) {
			newLength = Integer.MAX_VALUE;
		    }
		    char[] nBuf = new char[newLength];
		    System.arraycopy(lineBuf, 0, nBuf, 0, lineBuf.length);
		    lineBuf = nBuf;
		}
		//flip the preceding backslash flag
		if (c == '\\') {
		    // Pairs of backslashes cancel, so a line ending in "\\" is not continued.
		    precedingBackslash = !precedingBackslash;
		} else {
		    precedingBackslash = false;
		}
	    } else {
		// reached EOL
		if (isCommentLine || len == 0) {
		    isCommentLine = false;
		    isNewLine = true;
		    skipWhiteSpace = true;
		    len = 0;
		    continue;
		}
		if (inOff >= inLimit) {
		    inLimit = inputStream==null?
			reader.read(charBuffer)
			:inputStream.read(byteBuffer);
		    inOff = 0;
		    if (inLimit <= 0) {
			return len;
		    }
		}
		// An odd trailing backslash is removed and the next line is joined after skipping its
		// leading whitespace.
		if (precedingBackslash) {
		    // Example: "a=1\" followed by "   2" becomes the single line "a=12".
		    len -= 1;
		    //skip the leading whitespace characters in following line
		    skipWhiteSpace = true;
		    appendedLineBegin = true;
		    precedingBackslash = false;
		    if (c == '\r') {
			// A CR followed by LF counts as one line break.
			skipLF = true;
		    }
		} else {
		    return len;
		}
	    }
	}
			}
}
}
