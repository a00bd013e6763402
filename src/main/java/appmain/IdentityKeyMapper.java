package appmain;

class IdentityKeyMapper implements KeyMapper {
   final AppDataDir owner;

   IdentityKeyMapper(AppDataDir disk) {
      owner = disk;
   }

   public String identity(String swfFileId) {
      return swfFileId;
   }

   /**
    * Returns the key unchanged. A non-String key throws ClassCastException.
    */
   @Override
   public Object map(Object obj) {
      return identity((String) obj);
   }
}
