/*
 * Finds or creates the per-user data directory for the app and resolves file names inside it.
 * openDefault builds a platform-specific root path, creates its last directory if missing and
 * wraps it; fileFor, fileWithSuffix and listFiles pass each name or prefix through the key mapper
 * and then join it to the root path read from the RootPathProvider. Equality and hash code come
 * only from the root provider.
 */
package appmain;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A directory within app data folder.
 *
 */
public class AppDataDir {

   ValueProvider root;
   KeyMapper keyMapper = new IdentityKeyMapper(this);

   public static AppDataDir openDefault() {
      String rootPath = System.getProperty("user.home");
      // Adds a trailing separator so later folder names can be appended directly.
      if (!rootPath.endsWith(File.separator)) {
         rootPath += File.separator;
      }

      String partnerId = PartnerId.getPartnerId();
      if (Platform.isWindows()) {

         // On Windows a launcher-supplied path takes priority; otherwise the XP or newer local app
         // data folder is used only if it exists, and the home directory is kept if not.
         String appDataPath = SomLauncher.getAppDataPath();
         if (appDataPath != null) {
            // use the predefined app path
            rootPath = appDataPath + File.separator;
         } else {
            if (Platform.isWindowsXp()) {
               File xpDir = new File(rootPath + "Local Settings\\Application Data");
               if (xpDir.exists()) {
                  rootPath += "Local Settings\\Application Data" + File.separator;
               }
            } else {
               File appData = new File(rootPath + "AppData\\Local");
               if (appData.exists()) {
                  rootPath += "AppData\\Local" + File.separator;
               }
            }
         }
      } else if (Platform.isMac()) {
         rootPath += "Library" + File.separator;
      } else {
         // linux
         rootPath += ".";
      }

      // Example: on Linux with home /home/u and partner id p this gives /home/u/.p-v2; on a Mac it
      // gives /home/u/Library/p-v2.
      rootPath += partnerId + "-v2";

      // make sure dir exists
      File rootDir = new File(rootPath);
      if (!rootDir.exists()) {
         // mkdir creates only the last directory, so the parent must already exist; a failure is
         // logged and thrown as an unchecked exception.
         if (!rootDir.mkdir()) {
            Log.info("Failed to create dir: " + rootDir);
            throw new RuntimeException("Failed to create dir: " + rootDir);
         }
      }

      // done!
      return new AppDataDir(rootPath);
   }

   public AppDataDir(String rootPath) {
      this.root = new RootPathProvider(this, rootPath);
   }

   public File fileFor(String fileName) {
      fileName = (String) keyMapper.map(fileName);
      return new File(getRootPath() + fileName);
   }

   public File fileWithSuffix(String fileName, String fileSuffixNoExt) {
      // Every ".tmp" is removed from the suffix, which is then appended with no separator: name
      // "data" with suffix "backup.tmp" gives root + "databackup".
      fileSuffixNoExt = fileSuffixNoExt.replace(".tmp", "");

      fileName = (String) keyMapper.map(fileName);
      return new File(getRootPath() + fileName + fileSuffixNoExt);
   }

   public String getRootPath() {
      String rootDir = (String) root.get();
      // getRootPath always ends with a separator, while getRootDir uses the stored value as is.
      if (!rootDir.endsWith(File.separator)) {
         rootDir += File.separator;
      }
      return rootDir;
   }

   public File getRootDir() {
      return new File((String) root.get());
   }

   @Override
   public String toString() {
      return getRootPath();
   }

   public List listFiles(String prefix) {
      // pass the prefix through mapper (if any)
      prefix = (String) keyMapper.map(prefix);

      PrefixFilter filter = new PrefixFilter(this, prefix);
      File rootDir = getRootDir();
      if (!rootDir.exists()) {
         // the dir doesn't exist therefore return empty list
         return Collections.emptyList();
      }
      String[] fileNames = new String[0];
      // File.list returns null when the directory can't be read, so that case also yields an empty
      // list.
      String[] files = rootDir.list(filter);
      if (null != files) {
         fileNames = files;
      }
      return Arrays.asList(fileNames);
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (!(obj instanceof AppDataDir)) {
         return false;
      }
      AppDataDir otherDir = (AppDataDir) obj;
      // Two directories are equal only when their root providers are equal.
      return root.equals(otherDir.root);
   }

   @Override
   public int hashCode() {
      return root.hashCode();
   }
}
