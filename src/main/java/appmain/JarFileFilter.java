/*
 * Accepts file names ending in jar; the directory is ignored.
 */
package appmain;

import java.io.File;
import java.io.FilenameFilter;

class JarFileFilter implements FilenameFilter {
  public boolean accept(File dir, String name) { return name.endsWith("jar"); }
}
