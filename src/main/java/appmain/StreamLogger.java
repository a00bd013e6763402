package appmain;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

/**
 * Writes every chunk to the wrapped stream, then logs it as error text when logAsError is set,
 * otherwise as info.
 */
class StreamLogger extends OutputStream {
    final PrintStream out;
    final boolean logAsError;

    StreamLogger(PrintStream out, boolean logAsError) {
        this.out = out;
        this.logAsError = logAsError;
    }

    @Override
    public void write(byte[] b) throws IOException {
        out.write(b);
        logLine(new String(b, "UTF-8"));
    }

    private void logLine(String s) {
        // A chunk that is exactly a newline only flushes and is never logged.
        if ("\n".equals(s)) {
            out.flush();
        } else if (logAsError) {
            Log.errorText(s);
        } else {
            Log.info(s);
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws UnsupportedEncodingException {
        out.write(b, off, len);
        // Each chunk is logged separately, so one printed line may span several log entries.
        logLine(new String(b, off, len, "UTF-8"));
    }

    @Override
    public void write(int b) {
        // Single bytes are passed through without being logged.
        out.write(b);
        out.flush();
    }
}
