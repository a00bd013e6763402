package appmain;

/**
 * Monitors process, and closes streams if process has died.
 *
 */
class ProcessMonitor implements Runnable {

   final ProcessRunner owner;

   ProcessMonitor(ProcessRunner processRunner) {
      owner = processRunner;
   }

   @Override
   public void run() {
      while (true) {
         try {
            // exitValue() throws IllegalThreadStateException while the process runs, so each throw
            // means polling again after one second.
            owner.process.exitValue();
            // the process is dead, so close the streams to prevent leak
            if (!owner.quiet) {
               Log.info("Subprocess dead so closing: " + owner.getExecutable());
            }
            if (owner.onExit != null) {
               // onExit runs on this monitor thread, before the streams are closed.
               owner.onExit.run();
            }
            owner.closeStreams();
            return;
         } catch (IllegalThreadStateException e) {
            Threads.sleep(1000);
         } catch (Exception e) {
            // The process has ended, so a failure here ends the watch too.
            Log.error("Failed while monitoring if process is alive.", e);
            owner.closeStreams();
            return;
         }
      }

   }
}
