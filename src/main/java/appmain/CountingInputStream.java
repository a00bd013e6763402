/*
 * Wraps another stream and keeps a running total of the bytes it delivers through read and skip,
 * exposed by getBytesRead. Every counting path goes through countBytes, which subclasses can use
 * to enforce limits.
 */
package appmain;

import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends InputStream
{
    protected long bytesRead;
    protected InputStream inputStream;

    public CountingInputStream(InputStream inputStream) {
        bytesRead = 0L;
        this.inputStream = inputStream;
    }

    public int read() throws IOException {
        int b = inputStream.read();
        // The end-of-stream value -1 is not counted as a byte.
        if (b != -1) {
            countBytes(1);
        }
        return b;
    }

    public int read(byte[] b) throws IOException {
        // Goes through the three-argument read, so a subclass override of that method also applies
        // here.
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int readLen = inputStream.read(b, off, len);
        // A result of 0 or -1 leaves the count unchanged.
        if (readLen > 0) {
            countBytes(readLen);
        }
        return readLen;
    }

    public long skip(long n) throws IOException {
        long len = inputStream.skip(n);
        if (len > 0L) {
            countBytes(len);
        }
        return len;
    }

    public int available() throws IOException {
        return inputStream.available();
    }

    public long getBytesRead() {
        return bytesRead;
    }

    protected void countBytes(long len) {
        bytesRead += len;
    }

    public void close() throws IOException {
        inputStream.close();
    }
}
