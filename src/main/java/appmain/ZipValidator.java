package appmain;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

/**
 * Zip utilities.
 *
 */
public class ZipValidator {
  /**
   * Inspects stream and throws an exception if its content doesn't look like a zip.  Merely counts the number of entries in
   * the zip.  Closes the stream.
   */
  public static void validate(InputStream in)
  throws IOException {
    // Closing the ZipInputStream also closes in, on success and on failure.
    ZipInputStream is = new ZipInputStream(in);
    int i = 0;
    try {
      while (is.getNextEntry() != null) {
        ++i;
      }
    } finally {
      is.close();
    }

    // Both an empty archive and non-zip data end here, since getNextEntry returns null at once for
    // data without a zip entry header.
    if (i == 0) {
      throw new IOException("Zip doesn't look ok since there are no entries found!");
    }
  }
}
