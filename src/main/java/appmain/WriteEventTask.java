/*
 * Carries one event's name, timestamp and params so that the analytics executor can write it later
 * through Analytics.writeEvent on its own thread.
 */
package appmain;

import java.util.Map;

class WriteEventTask implements Runnable {

   final String eventName;
   final long timestamp;
   final Map params;

   WriteEventTask(String event, long timestamp, Map params) {
      this.eventName = event;
      this.timestamp = timestamp;
      this.params = params;
   }

   @Override
   public void run() {
      Analytics.writeEvent(eventName, timestamp, params);
   }

}
