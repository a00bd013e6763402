/*
 * Holds a fixed root path string and returns it from get exactly as given, with no separator
 * added.
 */
package appmain;

class RootPathProvider implements ValueProvider {
   final String path;
   final AppDataDir owner;

   RootPathProvider(AppDataDir dataDir, String rootPath) {
      owner = dataDir;
      path = rootPath;
   }

   public String getPath() {
      return path;
   }

   @Override
   public Object get() {
      return getPath();
   }
}
