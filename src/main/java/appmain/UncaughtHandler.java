/*
 * Logs any uncaught exception with the name of the thread that threw it, and discards any failure
 * of the logging itself.
 */
package appmain;

class UncaughtHandler implements Thread.UncaughtExceptionHandler {

   final Thread thread;

   UncaughtHandler(Thread t) {
      thread = t;
   }

   @Override
   public void uncaughtException(Thread sourceT, Throwable error) {
      try {
         Log.error(error, "Uncaught exception in thread \"%s\": ", sourceT.getName());
      } catch (Throwable ex2) {}
   }
}
