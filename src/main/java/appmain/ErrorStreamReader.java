/*
 * Reads the process's error stream on its own thread through the runner's readStream until it
 * closes, then logs how long it ran unless the runner is quiet.
 */
package appmain;

import java.io.IOException;

class ErrorStreamReader implements Runnable {
   final long startTime;
   final ProcessRunner owner;

   ErrorStreamReader(ProcessRunner processRunner, long startTime) {
      owner = processRunner;
      this.startTime = startTime;
   }

   @Override
   public void run() {
      try {
         owner.readStream(owner.process.getErrorStream());
      } catch (IOException e) {
         Log.error(e);
      }
      if (!owner.quiet) {
         Log.info("Redirect thread exiting. (duration: " + (System.currentTimeMillis() - startTime) + "ms)");
      }
   }
}
