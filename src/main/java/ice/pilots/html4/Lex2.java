/*
 * Lexer that decodes an HTML byte stream into a growable char buffer and can restart decoding when
 * a different character encoding is detected. setInputStream wraps the source in a
 * MarkerInputStream, marks its start, and builds a reader that pulls bytes back through this
 * object's delegate read methods. applyEncodingChange only records the new encoding. restoreBuffer
 * performs the restart once lexing is back at nesting level 1, rewinding the stream to its mark
 * and clearing the buffer and lexer state. Read progress is reported to the callback after each
 * read, and memory is checked periodically.
 */
package ice.pilots.html4;

import ice.debug.Debug;
import ice.dombase.LexBase;
import ice.util.ICEException;
import ice.util.encoding.CharIO;
import ice.util.io.LazyCachedInputStream;
import ice.util.io.MarkerInputStream;
import ice.util.memory.MemoryManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

@SuppressWarnings("nls")
final class Lex2 extends LexBase {
	private String pendingEncoding; // restart stream using new encoding
	String curEncoding;
	private boolean encodingLocked = false;

	private MarkerInputStream markerStream;
	private LazyCachedInputStream cachedStream;

	// Progress detail is reused
	private final ProgressDetail progressDetail = new ProgressDetail();

	Lex2(LexCallback callback) {
		super(callback);
		char_buf = new char[4096];
	}

	/**
	 * Appends after bufEnd, so the generated text is lexed after whatever is already buffered.
	 * Empty input returns before the buffer is touched.
	 */
	void appendGeneratedContent(StringBuffer sb) {
		int length = sb.length();
		if (length == 0) {
			return;
		}
		ensureCapacity(length);
		sb.getChars(0, length, char_buf, bufEnd);
		bufEnd += length;
	}

	public void appendGeneratedContent(String datas) {
		int length = datas.length();
		if (length == 0) {
			return;
		}
		ensureCapacity(length);
		datas.getChars(0, length, char_buf, bufEnd);
		bufEnd += length;
	}

	private void ensureCapacity(int length) {
		// Makes room for length more chars while keeping everything from mark onward; chars before
		// mark are dropped, so all buffer indices shift down by mark. Example with buffer 4096,
		// mark 1000, bufEnd 4000 and length 500: the 3000 kept chars plus 500 fit, so they move to
		// index 0 and bufEnd becomes 3000. With 3900 kept, the 4400 needed exceeds 4096, so a new
		// buffer of 8192 is allocated (double the old size, or exactly the need if that is
		// larger).
		int bufLength = char_buf.length;
		if (bufEnd + length > bufLength) {
			// extend buffer
			int buffered = bufEnd - mark;
			int newLength = buffered + length;
			if (newLength <= bufLength) {
				System.arraycopy(char_buf, mark, char_buf, 0, buffered);
			} else {
				if (newLength < bufLength * 2) {
					newLength = bufLength * 2;
				}
				char[] newBuf = new char[newLength];
				System.arraycopy(char_buf, mark, newBuf, 0, buffered);
				char_buf = newBuf;
			}
			mark = 0;
			bufEnd = buffered;
		}
	}

	// drop references to the wrapped input streams
	private void releaseStreams() throws IOException {
		if (markerStream != null) {
			markerStream = null;
		}
		if (cachedStream != null) {
			cachedStream = null;
		}
	}

	public void close() throws IOException {
		releaseStreams();
		super.close();
	}

	// MarkerInputStream delegate method
	public int available() throws IOException {
		// The reader built in applyEncoding pulls its bytes through these delegates, so all
		// decoding reads from markerStream and can be rewound by its reset.
		return markerStream.available();
	}

	// MarkerInputStream delegate method
	public int read() throws IOException {
		return markerStream.read();
	}

	// MarkerInputStream delegate method
	public int read(byte[] buf) throws IOException {
		return markerStream.read(buf);
	}

	// MarkerInputStream delegate method
	public int read(byte[] buf, int off, int length) throws IOException {
		return markerStream.read(buf, off, length);
	}

	// MarkerInputStream delegate method
	public long skip(long n) throws IOException {
		return markerStream.skip(n);
	}

	void setInputStream(InputStream in, String encoding) {
		this.sourceInputStream = in;
		// A MarkerInputStream is used as given. Any other stream is wrapped in a
		// LazyCachedInputStream and then a MarkerInputStream, so its start can be marked and
		// returned to.
		if (in instanceof MarkerInputStream) {
			markerStream = (MarkerInputStream) in;
		} else {
			cachedStream = new LazyCachedInputStream(in, 512);
			markerStream = new MarkerInputStream(cachedStream);
		}
		// The mark must be set before the first reader reads anything, since resetWithEncoding
		// rewinds to it.
		markerStream.mark();
		if (encoding == null) {
			encoding = CharIO.getDefaultEncoding();
		}
		applyEncoding(encoding);
	}

	String getEncoding() {
		return curEncoding;
	}

	// look for detected encoding change
	boolean applyEncodingChange(String encoding) {
		// Returns true only when unlocked, the encoding differs and a source stream exists. The
		// switch is merely recorded in pendingEncoding and carried out later by restoreBuffer.
		if (encodingLocked) {
			return false;
		}
		if (!encoding.equals(curEncoding) && sourceInputStream != null) {
			pendingEncoding = encoding;
			return true;
		}
		return false;
	}

	void setLockedEncoding(boolean locked) {
		encodingLocked = locked;
	}

	// handle encoding detected in stream by restarting it
	private void resetWithEncoding(String encoding) {
		if (sourceInputStream != null) {
			// Restart stream with found encoding!
			applyEncoding(encoding);
			try {
				markerStream.reset();
			} catch (IOException ioex) {
				if (Debug.ex) {
					Debug.ex(ioex);
				}
			}
			// Buffer should be fresh / new restarted
			mark = 0;
			bufEnd = 0;
			lexerState = 0;
			done = false;
			inputReadProgress = 0;
			memoryCheckCounter = 0;
			lineNumber = 0;
		}
	}

	// set reader with correct encoding
	private void applyEncoding(String encoding) {
		encoding = normalizeEncodingName(encoding);
		// If no reader can be made, ISO8859_1 is used instead. For an InputStreamReader, the name
		// the reader reports becomes curEncoding, so getEncoding may spell it differently from the
		// requested name.
		Reader reader = CharIO.createInputStreamReader(this, encoding);
		// Use fallback if problems...
		if (reader == null) {
			encoding = "ISO8859_1";
			reader = CharIO.createInputStreamReader(this, encoding);
		}
		if (reader instanceof InputStreamReader) {
			// The name sometimes should still be mapped.
			encoding = ((InputStreamReader) reader).getEncoding();
		}
		curEncoding = encoding;
		setReader(reader);
	}

	// strips surrounding quotes; empty names become null
	private static String normalizeEncodingName(String encoding) {
		// Quotes are stripped independently at each end. Example: "'utf-8'" becomes utf-8, "\"x"
		// becomes x, and a lone quote or an empty string becomes null.
		if (encoding != null) {
			int length = encoding.length();
			if (length == 0) {
				encoding = null;
			} else {
				char firstChar = encoding.charAt(0);
				char lastChar = encoding.charAt(length - 1);
				if ((firstChar == '"') || (firstChar == '\'') || (lastChar == '"') || (lastChar == '\'')) {
					int start = (((firstChar == '"') || (firstChar == '\'')) ? 1 : 0);
					int end = ((((lastChar == '"') || (lastChar == '\''))) ? length - 1 : length);
					if (start >= end) {
						encoding = null;
					} else {
						encoding = encoding.substring(start, end);
					}
				}
			}
		}
		return encoding;
	}

	protected void restoreBuffer(char[] charbuf, int oldpos, int oldlimit) {
		super.restoreBuffer(charbuf, oldpos, oldlimit);
		// Encoding restart must wait until outer tag completes...
		if (lexerNestingLevel == 1 && pendingEncoding != null) {
			resetWithEncoding(pendingEncoding);
			pendingEncoding = null;
		}
	}

	protected void readAtLeast(int limit) throws IOException {
		// progressDetail describes only the chars added by this read. If inputReadProgress goes
		// from 100 to 350, length is 250 and startpos is bufEnd - 250. The next read overwrites
		// the same object.
		int pos = inputReadProgress;
		super.readAtLeast(limit);
		progressDetail.length = inputReadProgress - pos;
		progressDetail.startpos = bufEnd - progressDetail.length;
		progressDetail.buf = char_buf;
		progressDetail.enc = this.curEncoding;
		((LexCallback) callback).progress(inputReadProgress, progressDetail);
	}

	protected void checkMemory() throws IOException {
		// Throw when memory is low; checked once every 200 calls
		if (memoryCheckCounter > 0) {
			--memoryCheckCounter;
		} else {
			MemoryManager memoryManager = MemoryManager.getInstance();
			if (memoryManager.isLowMemory()) {
				throw new ICEException(1, 3, 2);
			}
			memoryCheckCounter = 200;
		}

	}
}
