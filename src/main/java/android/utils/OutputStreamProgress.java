/*
 * Wraps another stream, counts the bytes written, and calls the listener once per write call, not
 * once per byte; flush and close only pass through.
 */
package android.utils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Passes writes through to another stream, counts the bytes and tells the listener after each write.
 */
public class OutputStreamProgress extends OutputStream {

    public interface OutputStreamProgressListener {
        void onProgress();
    }

    private final OutputStream out;
    private final OutputStreamProgressListener listener;
    /**
     * Volatile so getWrittenLength may be read from another thread than the writer.
     */
    private volatile long written = 0;

    public OutputStreamProgress(OutputStream out, OutputStreamProgressListener listener) {
        this.out = out;
        this.listener = listener;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        written++;
        listener.onProgress();
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        // Adds len, not the array length: writing 10 bytes from a 100-byte buffer counts 10.
        written += len;
        listener.onProgress();
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    public long getWrittenLength() {
        return written;
    }
}
