package appmain;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A cached value with the time it was last accessed. Entries order by creation, so the newest
 * entry for a key sorts after every older one, even within the same millisecond.
 */
class CacheEntry implements Comparable<CacheEntry> {
    private static final AtomicLong counter = new AtomicLong();

    final Object value;
    final long timestamp = System.currentTimeMillis();
    private final long sequence = counter.incrementAndGet();

    CacheEntry(Object value) {
        this.value = value;
    }

    @Override
    public int compareTo(CacheEntry other) {
        return Long.compare(sequence, other.sequence);
    }
}
