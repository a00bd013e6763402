package appmain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reads an InputStream to its end on its own thread, collecting the text read.
 */
class StreamGobbler extends Thread {
  StreamGobbler(InputStream ins) {
    this.stream = ins;
  }
  /**
   * Lines are rejoined with the platform separator, which normalizes endings and adds a trailing
   * one. The default charset is used. On a read failure, output stays null.
   */
  public void run() {
    try (
      StringWriter sink = new StringWriter();
    ) {
      try (
        PrintWriter so = new PrintWriter(sink);
        InputStreamReader ir = new InputStreamReader(stream);
      ) {
        BufferedReader br = new BufferedReader(ir);
        for (String s = null; (s = br.readLine()) != null; ) {
          so.println(s);
        }
      }

      // Set only after the PrintWriter has closed and flushed into the sink.
      this.output = sink.toString();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }
  InputStream stream;

  /**
   * The text read, set once the stream has been read to its end.
   */
  String output;
}
