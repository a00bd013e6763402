package appmain;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * A lock that holds across processes: a file lock on a file in the temp folder. The operating
 * system drops it when the holding process ends.
 */
public class RunLock {
    private final File file;
    private RandomAccessFile raf;
    private FileLock lock;

    public RunLock(String id) {
        file = new File(System.getProperty("java.io.tmpdir"), id + ".lock");
    }

    public synchronized boolean tryAcquire() {
        try {
            raf = new RandomAccessFile(file, "rw");
            lock = raf.getChannel().tryLock();
        } catch (IOException | OverlappingFileLockException e) {
            Log.log("Failed to lock: " + file, e);
        }
        if (lock == null) {
            release();
            return false;
        }
        return true;
    }

    public synchronized void release() {
        try {
            if (lock != null) {
                lock.release();
            }
            if (raf != null) {
                raf.close();
            }
        } catch (IOException e) {
            Log.log("Failed to release lock: " + file, e);
        }
        lock = null;
        raf = null;
    }
}
