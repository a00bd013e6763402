/*
 * Writes every message as one line on standard output, with its time and an INFO, WARN or ERROR
 * level, and any Throwable's stack trace after it. All public methods go through one synchronized
 * write, so messages logged here from several threads do not interleave. Each write flushes.
 */
package appmain;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The launcher's logger: one line a message on standard output, with its time and level, and the
 * stack trace of any Throwable after it.
 */
public class Log {
    /**
     * Taken when the class loads, so a later System.setOut does not redirect the log.
     */
    private static final PrintStream out = System.out;

    public static void log(Object message) {
        write("INFO", String.valueOf(message), null);
    }

    public static void log(String message, Throwable t) {
        write("INFO", message, t);
    }

    /**
     * A bad pattern makes String.format throw before anything is written.
     */
    public static void log(String format, Object... args) {
        write("INFO", String.format(format, args), null);
    }

    public static void log(Throwable t) {
        write("INFO", String.valueOf(t), t);
    }

    public static void info(Object message) {
        write("INFO", String.valueOf(message), null);
    }

    public static void warn(String message) {
        write("WARN", message, null);
    }

    public static void error(String message, Throwable t) {
        write("ERROR", message, t);
    }

    public static void error(Throwable t) {
        write("ERROR", String.valueOf(t), t);
    }

    public static void error(Throwable t, String format, Object... args) {
        write("ERROR", String.format(format, args), t);
    }

    public static void errorText(String text) {
        write("ERROR", text, null);
    }

    public static void print(Object message) {
        write("INFO", String.valueOf(message), null);
    }

    public static void printf(String format, Object... args) {
        // trim drops a trailing newline that a printf-style format often carries, since println
        // adds its own.
        write("INFO", String.format(format, args).trim(), null);
    }

    private static synchronized void write(String level, String message, Throwable t) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        out.println(time + " " + level + " " + message);
        if (t != null) {
            t.printStackTrace(out);
        }
        out.flush();
    }
}
