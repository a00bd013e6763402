/*
 * Launches an external process as soon as a ProcessRunner is built, since every constructor passes
 * to the seven-argument one, which calls start. The command comes either from an argument array or
 * from a command line split on whitespace, with the space placeholder written by quoteArg turned
 * back into spaces. start then launches a thread that drains the error stream unless errors are
 * quiet, and a monitor thread that polls for exit and calls closeStreams. readStream hands each
 * line to the listener and logs it when line logging is on and no filter matches.
 */
package appmain;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class ProcessRunner {

   private String[] args;

   private String commandLine;

   private String[] env;

   private File dir;

   // whether to auto log lines to log
   private boolean logLines;

   // whether to skip reading the error stream
   private boolean quietErrors;

   // whether to quiet down the logger
   boolean quiet;

   private List filters = new ArrayList();

   Process process;

   // called on exit
   Runnable onExit;

   // listener to be called for every line read
   private ValueConsumer outputListener;

   /**
    * Quotes a string suitable to be added as an arg.
    *
    *
    */
   public static String quoteArg(String string) {
      // A null argument is returned unchanged.
      if (null == string) {
         return string;
      }
      if (Platform.isWindows()) {
         string = "\"" + string + "\"";
      }
      // Each whitespace character becomes a placeholder so the tokenizer in start keeps the
      // argument as one token: on Windows "my file" becomes "my-!SPACE!-file" wrapped in quotes
      // and is restored to the quoted "my file".
      return string.replaceAll("\\s", "-!SPACE!-");
   }

   /**
    * Runs the executable as a new process.
    *
    *
    */
   public ProcessRunner(String commandLine, File dir, boolean logLines) throws IOException {
      this(commandLine, dir, logLines, false);
   }

   public ProcessRunner(String commandLine, File dir, boolean logLines, boolean quietErrors) throws IOException {
      this(commandLine, dir, logLines, quietErrors, false);
   }

   public ProcessRunner(String commandLine, File dir, boolean logLines, boolean quietErrors, boolean runSilent) throws IOException {
      // runSilent is stored as the quiet flag, which turns off this runner's info logging.
      this(null, commandLine, null, dir, logLines, quietErrors, runSilent);
   }

   public ProcessRunner(String[] args, String[] env, File dir) throws IOException {
      // The array form logs no lines and starts no error stream reader.
      this(args, null, env, dir, false, true, false);
   }

   public ProcessRunner(String[] args, String commandLine, String[] env, File dir, boolean logLines, boolean quietErrors, boolean quiet)
         throws IOException {
      this.args = args;
      this.commandLine = commandLine;
      this.env = env;
      this.dir = dir;
      this.logLines = logLines;
      this.quietErrors = quietErrors;
      this.quiet = quiet;
      start();
   }

   String getExecutable() {
      String executable = commandLine;
      // The first argument names the executable when arguments are given; otherwise the whole
      // command line is used, and null becomes "".
      if (null != args && args.length > 0) {
         executable = args[0];
      }
      return null == executable ? "" : executable;
   }

   /**
    * Starts the process.
    *
    * @throws IOException
    */
   private void start() throws IOException {
      long startTime = System.currentTimeMillis();

      if (!quiet) {
         Log.info("Running command: " + getExecutable());
      }

      String[] executable = args;

      if (null == executable) {
         // StringTokenizer with no delimiters given splits on spaces, tabs, newlines, carriage
         // returns and form feeds, which is why real spaces inside one argument have to arrive as
         // placeholders.
         StringTokenizer tokens = new StringTokenizer(commandLine);
         executable = new String[tokens.countTokens()];
         int idx = 0;
         while (tokens.hasMoreTokens()) {
            String part = tokens.nextToken();
            // replace back space tokens
            part = part.replace("-!SPACE!-", " ");
            executable[idx++] = part;
         }
      }

      if (!quiet) {
         Log.info("Command parts: " + Arrays.toString(executable) + " (len: " + executable.length + ")");
      }
      // A null env array gives the child this process's environment, and a null dir gives it the
      // current working directory.
      process = Runtime.getRuntime().exec(executable, env, dir);

      if (!quietErrors) {
         // read the error stream to avoid process from hanging (due to filling up of buffer)
         Threads.startThread("RunExeErrorReader", new ErrorStreamReader(this, startTime));
      }

      // periodically check if process is closed
      Threads.startThread("RunExeCheckIsKilled", new ProcessMonitor(this));
   }

   void closeStreams() {
      if (!quiet) {
         Log.info("Closing process streams");
      }
      try {
         // Each stream is closed in its own try so a failure on one still lets the others close.
         process.getOutputStream().close();
      } catch (IOException e) {
         Log.error("Failed to close process output stream", e);
      }
      try {
         process.getInputStream().close();
      } catch (IOException e) {
         Log.error("Failed to close process input stream", e);
      }
      try {
         process.getErrorStream().close();
      } catch (IOException e) {
         Log.error("Failed to close process error stream", e);
      }
   }

   /**
    * Reads from stream until stream closes.
    *
    */
   void readStream(InputStream stream) throws IOException {
      BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
      try {
         String line = null;
         // Reads until end of stream; a read error just ends the loop, and the stream is closed in
         // either case.
         while (null != (line = reader.readLine())) {
            if (outputListener != null) {
               outputListener.accept(line);
            }

            if (logLines && !matchesFilter(line)) {
               Log.info(line);
            }
         }
      } catch (IOException ignored) {
         // ignored
      } finally {
         stream.close();
      }
   }

   private boolean matchesFilter(String line) {
      for (Iterator itr = filters.iterator(); itr.hasNext();) {
         // A line is left out of the log when it contains any filter string.
         if (line.contains((String) itr.next())) {
            return true;
         }
      }
      return false;
   }

}
