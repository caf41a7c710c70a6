package fenneto.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * InputStream view over a ByteBuffer. Every read advances the buffer's position, so the buffer and
 * this stream share one cursor.
 */
public class BufferInputStream extends InputStream {

	private ByteBuffer buf;
	
	public BufferInputStream(ByteBuffer buf) {
		this.buf = buf;
	}
	
	@Override
    public void close() throws IOException {
        ((Buffer) buf).clear();
    }
	
	@Override
    public int read(byte[] b, int offset, int len) throws IOException {
        // Returns -1 only when nothing remains. Otherwise it copies at most len bytes, e.g. 10
        // remaining with len 4 gives 4.
        int i = -1;
        if (buf.hasRemaining()) {
            i = Math.min(buf.remaining(), len);
            buf.get(b, offset, i);
        }
        return i;
    }
	
	/**
	 * Reads the next byte of data from this input stream. The value byte is returned as an <code>int</code> in the
	 * range 0 to 255. If no byte is available because the end of the stream has been reached, the value -1 is
	 * returned.
	 * 
	 * @return the next byte of data, or -1 if the end of the stream is reached.
	 * 
	 * @throws IOException IOException
	 */
	@Override
    public int read() throws IOException {
        // Masking turns signed bytes -128..-1 into 128..255, which keeps -1 free for end of
        // stream.
        return buf.hasRemaining() ? buf.get() & 0xff : -1;
    }
	
    @Override
    public int available() throws IOException {
		return buf.remaining();
	}
}
