/*
 * Adapts a Runnable to an ActionListener so that each action event, such as a Swing timer firing,
 * runs it.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RunnableActionListener implements ActionListener {
   final Runnable runnable;

   RunnableActionListener(Runnable runnable) {
      this.runnable = runnable;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      runnable.run();
   }
}
