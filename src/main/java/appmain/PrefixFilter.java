/*
 * File name filter that accepts a name only when it starts with the given prefix; the directory
 * argument is ignored.
 */
package appmain;

import java.io.File;
import java.io.FilenameFilter;

class PrefixFilter implements FilenameFilter {

   final String prefix;
   final AppDataDir owner;

   PrefixFilter(AppDataDir appDataDir, String filePrefix) {
      owner = appDataDir;
      prefix = filePrefix;
   }

   @Override
   public boolean accept(File dir, String name) {
      return name.startsWith(prefix);
   }
}
