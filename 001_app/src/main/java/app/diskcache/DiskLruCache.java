/*
 * Disk-backed LRU cache bookkeeping where each entry owns valueCount files whose byte lengths add
 * up to the running size. Eviction removes entries from the front of lruEntries until size is
 * within maxSize, deleting their files, appending a REMOVE line to the journal and counting it as
 * a redundant operation. Once enough redundant lines build up, cleanupRunnable is handed to the
 * executor. flush and close both trim before touching the journal writer, and close drops the
 * writer, so flush afterwards throws through checkNotClosed.
 */
package app.diskcache;

import java.io.Closeable;
import java.io.File;
import java.io.Flushable;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

import s2.oooo_2;
import w2.o0oo_2;

public final class DiskLruCache implements Closeable, Flushable
{
    oooo_2 fileSystem;
    File directory;
    int valueCount;
    boolean initialized;
    private Executor executor;
    private Runnable cleanupRunnable;
    
    private long maxSize;
    o0oo_2 journalWriter;
    LinkedHashMap<String, Entry> lruEntries;
    int redundantOpCount;
    private long size;
    boolean closed;
    boolean mostRecentTrimFailed;
    
    /**
     * Keys must be 1 to 120 characters drawn from lowercase letters, digits, underscore and
     * hyphen.
     */
    static final Pattern LEGAL_KEY_PATTERN = Pattern.compile("[a-z0-9_-]{1,120}");
    
    private synchronized void checkNotClosed()
    {
        if (isClosed())
        {
            throw new IllegalStateException("cache is closed");
        }
    }
    
    /**
     * Expects the caller to hold the instance lock, as close and flush do, and size to match the
     * entries' lengths, since an empty map with size above maxSize would make next() throw.
     */
    void trimToSize() throws IOException
    {
        while (size > maxSize)
        {
            // The first entry in lruEntries' iteration order is the one evicted.
            Entry toEvict = lruEntries.values().iterator().next();
            removeEntry(toEvict);
        }
        mostRecentTrimFailed = false;
    }
    
    boolean removeEntry(Entry entry) throws IOException
    {
        // Zeroing each length after subtracting it keeps a repeated removal of the same entry from
        // lowering size twice.
        for (int i = 0; i < valueCount; i++)
        {
            fileSystem.delete(entry.cleanFiles[i]);
            size -= entry.lengths[i];
            entry.lengths[i] = 0;
        }
        
        redundantOpCount++;
        // Writes a journal line of the form "REMOVE key" followed by a newline.
        journalWriter.oO0o("REMOVE").oOoo(' ').oO0o(entry.key).oOoo('\n');
        lruEntries.remove(entry.key);
        
        if (journalRebuildRequired())
        {
            executor.execute(cleanupRunnable);
        }
        
        return true;
    }
    
    @Override
    public synchronized void close() throws IOException
    {
        // A cache that never initialized has no journal writer to close, so it is only marked
        // closed.
        if (!initialized || closed)
        {
            closed = true;
            return;
        }
        
        // Copying for safe iteration.
        for (Entry entry : lruEntries.values().toArray(new Entry[lruEntries.size()]))
        {
        }
        trimToSize();
        journalWriter.close();
        journalWriter = null;
        closed = true;
    }
    
    public void delete() throws IOException
    {
        close();
        // Runs after close, so the journal writer is closed before fileSystem.oooo is called on
        // the directory.
        fileSystem.oooo(directory);
    }
    
    @Override
    public synchronized void flush() throws IOException
    {
        // Before initialization there is neither a writer nor entries to trim, so this returns
        // quietly instead of failing.
        if (!initialized)
        {
            return;
        }
        
        checkNotClosed();
        trimToSize();
        journalWriter.flush();
    }
    
    public synchronized boolean isClosed()
    {
        return closed;
    }
    
    private final class Entry
    {
        String key;
        long[] lengths;
        File[] cleanFiles;
    }
    
    /**
     * Returns true once the redundant journal operations reach the threshold and are at least as many as the live entries.
     */
    boolean journalRebuildRequired()
    {
        // Example: 2500 redundant ops with 1000 live entries gives true, but with 3000 live
        // entries it gives false.
        final int redundantOpCompactThreshold = 2000;
        return redundantOpCount >= redundantOpCompactThreshold && redundantOpCount >= lruEntries.size();
    }
}
