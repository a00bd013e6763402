/*
 * Key mapper that returns each key unchanged; map casts its argument to String, so a non-string
 * argument fails.
 */
package appmain;

class IdentityKeyMapper implements KeyMapper {
   final AppDataDir owner;

   IdentityKeyMapper(AppDataDir dataDir) {
      owner = dataDir;
   }

   public String identity(String key) {
      return key;
   }

   @Override
   public Object map(Object obj) {
      return identity((String) obj);
   }
}
