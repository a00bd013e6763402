/*
 * Caps the total bytes read or skipped from the wrapped stream at limit, using the inherited
 * count. available reports the remaining allowance, not what the wrapped stream holds.
 */
package appmain;

import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends CountingInputStream {
    private long limit;

    public LimitedInputStream(InputStream is, long limit) {
        super(is);
        this.limit = limit;
    }

    public int read() throws IOException {
        // Once the count reaches the limit, reads report end of stream even if the wrapped stream
        // has more data.
        if (available() == 0) {
            return -1;
        }
        return super.read();
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (available() == 0) {
            return -1;
        }

        // For example, with limit 10 and 7 bytes already read, a request for 8 bytes is cut to 3.
        if (available() < len) {
            len = available();
        }
        return super.read(b, off, len);
    }

    public long skip(long n) throws IOException {
        if (available() == 0) {
            return 0;
        }

        if (available() < n) {
            n = available();
        }
        return super.skip(n);
    }

    public int available() {
        // The result is clamped to int; for instance, 3,000,000,000 bytes remaining reports
        // Integer.MAX_VALUE.
        return (int) Math.min(limit - getBytesRead(), Integer.MAX_VALUE);
    }

}
