package appmain;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;

/**
*
 * An LRU cache with an entry limit and an optional limit on the time since an entry was last accessed.
*
*/
public class LruCache {
 
 /*
  * A HashMap indexes the entries by key, and a TreeMap orders them by last access. All methods are
  * synchronized on the cache.
  */
 
 /**
  * Weak references to all caches created with a time limit.
  */
 static List instances = new ArrayList();

 /**
 * Counter used to name the timer thread.
 */
 static int threadCount = 0;
 // Starts the daemon timer shared by all caches.
 static {
   // One shared daemon timer, so it never keeps the JVM alive. It runs CacheExpiryTask every 1000
   // ms, starting 1000 ms after load.
   new Timer("CacheLUT-" + (threadCount++), true).scheduleAtFixedRate(
       new CacheExpiryTask(),
       1000, 1000);
 }

 /**
 * Maps each key to its cache entry.
  */
 final HashMap entries = new HashMap();
 
 /**
 * Maps each cache entry back to its key, ordered by access.
 */
 final TreeMap byAge = new TreeMap();

 /**
 * The maximum number of elements to hold in the cache.
 */
 final int entryLimit;

 /**
 * The maximum number of milliseconds since an entry's last access before it expires, or -1 for no limit.
 */
 final int millisLimit;

 /**
 * System.currentTimeMillis() on the last expunge.
 */
 long lastExpunge = System.currentTimeMillis();

 /**
 * Constructs an LRU cache LUT.
 *
 * @param entryLimit
 *        The maximum number of elements to hold in the cache.
 */
 public LruCache(int entryLimit) {
   if (entryLimit <= 0)
     throw new IllegalArgumentException("entryLimit (" + entryLimit + ") must be positive");
   this.entryLimit = entryLimit;
   // -1 means no time limit. Such caches are not registered in instances, and expunge returns at
   // once.
   millisLimit = -1;
 }

 /**
 * Constructs an LRU cache LUT.
 *
 * @param entryLimit
 *        The maximum number of elements to hold in the cache.
 * @param millisLimit
 *        The maximum number of milliseconds since an entry's last access before it expires.
 */
 public LruCache(int entryLimit, int millisLimit) {
   if (entryLimit <= 0)
     throw new IllegalArgumentException("entryLimit (" + entryLimit + ") must be positive");
   if (millisLimit <= 0)
     throw new IllegalArgumentException("millisLimit (" + millisLimit + ") must be positive");
   this.entryLimit = entryLimit;
   this.millisLimit = millisLimit;
   synchronized (instances) {
    // Weak, so this registration alone does not keep the cache reachable.
    instances.add(new WeakReference(this));
   }
 }

 /**
 * Looks up a value given its key, updating its access state.
 */
 public synchronized Object get(Object key) {
   try {
     // A hit is replaced by a new CacheEntry so that it moves in byAge. A miss and a stored null
     // value both return null.
     CacheEntry ot = (CacheEntry)entries.remove(key);
     if (ot == null)
       return null;
     CacheEntry nt = new CacheEntry(ot.value);
     entries.put(key, nt);
     byAge.remove(ot);
     byAge.put(nt, key);
     return ot.value;
   } finally {
     // In finally, so misses also trigger time-based cleanup.
     expunge(System.currentTimeMillis());
   }
 }

 /**
 * Adds an entry to the LUT.  If a previous value was found for the key, it is removed and returned.
 */
  public synchronized Object put(Object key, Object val) {
    try {
      CacheEntry ot = (CacheEntry)entries.remove(key);
      if (ot != null)
        byAge.remove(ot);
      CacheEntry nt = new CacheEntry(val);
      entries.put(key, nt);
      byAge.put(nt, key);

      // If we need to evict entries, get the ones with oldest timestamp first
      while (entries.size() > entryLimit) {
        Map.Entry e = byAge.pollFirstEntry(); //evicts stuff by age oldest first
        entries.remove(e.getValue());
      }
      return ot == null ? null : ot.value;
    } finally {
      expunge(System.currentTimeMillis());
    }
  }

 /**
 * Removes all cache entries.
 */
 public synchronized void clear() {
   // lastExpunge is left unchanged.
   entries.clear();
   byAge.clear();
 }

 /**
 * Perform cleanup of expired entries.  Does nothing if called again before millisLimit has passed.
 */
 synchronized void expunge(long now) {
   // Throttled to one pass per millisLimit: with 5000, calls 1000 and 3000 ms after the last pass
   // do nothing.
   if (millisLimit == -1)
     return;
   if (now - lastExpunge < millisLimit)
     return;
   lastExpunge = now;
   while (!byAge.isEmpty()) {
     Map.Entry e = byAge.firstEntry(); //evicts stuff by age oldest first
     // Stop once the oldest remaining entry has not expired
     if (now - ((CacheEntry)e.getKey()).timestamp <= millisLimit)
       return;
     byAge.remove(e.getKey());
     entries.remove(e.getValue());
   }
 }
}
