/*
 * Starts named threads that share one uncaught exception handler, and offers a sleep that absorbs
 * interruption plus waits that join a thread or interrupt it until it stops. The handler is
 * created once and set on every thread started here.
 */
package appmain;

public class Threads {

   private static Thread.UncaughtExceptionHandler uncaughtHandler;

   public static Thread startThread(String name, Runnable runnable) {
      Thread thread = new Thread(runnable, name);
      installHandler(thread);
      thread.start();
      return thread;
   }

   private static void installHandler(Thread thread) {
      // The handler is created from the first thread started and then reused for all later ones;
      // it logs using the name of whichever thread failed.
      if (null == uncaughtHandler) {
         uncaughtHandler = new UncaughtHandler(thread);
      }
      thread.setUncaughtExceptionHandler(uncaughtHandler);
   }

   public static void sleep(long timeMillis) {
      try {
         // Catching the interruption here clears the thread's interrupted status, and the sleep
         // simply ends early.
         Thread.sleep(timeMillis);
      } catch (InterruptedException e) {
         Log.info("Thread interrupted during sleep: " + Thread.currentThread().getName());
      }
   }

   public static void waitForThread(Thread thread, String threadName) {
      waitForThreadOrKill(thread, threadName, false);
   }

   public static void waitForThreadOrKill(Thread thread, String threadName, boolean kill) {
      if (thread == null) {
         return;
      }

      if (thread.isAlive()) {
         // Joining the current thread would block forever, so a call from inside that thread only
         // logs.
         if (!Thread.currentThread().equals(thread)) {
            Log.info("Waiting for thread: " + threadName);
            long startTime = System.currentTimeMillis();
            try {
               if (!kill) {
                  // just wait to finish normally
                  thread.join();
               } else {
                  // we need to kill thread so keep
                  // interrupting until it dies
                  for (int loop = 0; loop < 10 && thread.isAlive(); loop++) {
                     // Up to 10 rounds of interrupt then a 500 ms join, about 5 seconds in all,
                     // before the thread's stack is logged and an unchecked exception is thrown.
                     Log.info("Interrupting thread: " + threadName);
                     thread.interrupt();
                     thread.join(500);
                  }
                  if (thread.isAlive()) {
                     StackTraceElement[] stack = thread.getStackTrace();
                     StringBuilder trace = new StringBuilder();
                     for (StackTraceElement element : stack) {
                        trace.append("\n\t--> ").append(element);
                     }
                     Log.warn("Thread won't die! " + threadName + " (thread: " + thread + "): " + trace);
                     throw new RuntimeException("Can't kill thread! " + threadName + " (thread: " + thread + ")");
                  }
               }
            } catch (InterruptedException ie) {
               // If the waiting thread is itself interrupted, waiting stops and the target may
               // still be running.
               if (thread.isAlive()) {
                  Log.info("Interrupted while waiting for thread which is still alive: " + threadName);
               }
            }
            Log.info("Done waiting for thread: " + threadName + " (waited: " + (System.currentTimeMillis() - startTime) + ")");
         } else {
            Log.info("We are currently in thread so not waiting: " + threadName);
         }
      }
   }

}
