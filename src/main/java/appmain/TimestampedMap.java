/*
 * Pairs a parameter map with a timestamp in one mutable holder.
 */
package appmain;

import java.util.Map;

class TimestampedMap {
   Map values;
   long timestamp;

   TimestampedMap(Map values, long timestamp) {
      this.values = values;
      this.timestamp = timestamp;
   }
}
