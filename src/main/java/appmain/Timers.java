/*
 * Starts a Swing timer that runs the Runnable once after the delay, on the Swing event thread.
 */
package appmain;

import javax.swing.Timer;

public class Timers {

   public static Timer scheduleOneShot(int delayMillis, Runnable runnable) {
      Timer timer = new Timer(delayMillis, new RunnableActionListener(runnable));
      timer.setRepeats(false);
      timer.start();
      return timer;
   }

}
