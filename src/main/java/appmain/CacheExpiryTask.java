package appmain;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.TimerTask;

/**
 * The shared timer's task: expunges every live time-limited cache and drops the cleared
 * references.
 */
class CacheExpiryTask extends TimerTask {
    @Override
    public void run() {
        long now = System.currentTimeMillis();
        synchronized (LruCache.instances) {
            for (Iterator i = LruCache.instances.iterator(); i.hasNext();) {
                LruCache cache = (LruCache) ((WeakReference) i.next()).get();
                if (cache == null) {
                    i.remove();
                } else {
                    cache.expunge(now);
                }
            }
        }
    }
}
