/*
 * Fills a cache from a source on a background thread and lets callers block until the bytes they
 * ask for are present. read loops until the cache is complete, holds offset plus length bytes, or
 * the instance is stopped. On each pass it starts a reader thread if none is alive, waits up to
 * 100 ms on wc, and rethrows any counted reader failure. The reader appends 8 KB chunks under rc,
 * which stop also takes, so no append can run after stop has closed the cache.
 */
package app.cache.proxy;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reads data from a {@link Source} into a {@link Cache} on a background thread
 * while readers wait for it.
 */
class ProxyCache {

    private final Source source;
    private final Cache cache;
    /**
     * Monitor that read waits on; the reader notifies it after each chunk and when it exits.
     */
    private final Object wc = new Object();
    /**
     * Lock shared by append, completion and stop, so these never interleave.
     */
    private final Object rc = new Object();
    /**
     * Reader failures since the last checkReadError; a value of one or more becomes an exception
     * on the reading thread.
     */
    private final AtomicInteger index;
    private volatile Thread sourceReaderThread;
    private volatile boolean stopped;

    /**
     * Starts at -1 so that the first computed percentage always counts as changed.
     */
    private volatile int percentsAvailable = -1;
    /**
     * Last offset passed to read; the reader measures its read-ahead window from it.
     */
    public long offset = 0;

    public ProxyCache(Source source, Cache cache) {
        this.source = Preconditions.requireNonNull(source);
        this.cache = Preconditions.requireNonNull(cache);
        this.index =  new AtomicInteger();
    }

    public int read(byte[] buffer, long offset, int length) throws ProxyCacheException {
        // Set before waiting, so a reader started by this call limits its read-ahead relative to
        // this offset.
        this.offset = offset;
        ProxyCacheUtils.checkBounds(buffer, offset, length);

        // Example: offset 0 and length 8192 with 4096 bytes cached loops until enough further
        // bytes arrive, the cache completes, or stop is called. readSourceAsync starts a fresh
        // reader whenever the previous one has ended, for example at the read-ahead limit.
        while (!cache.isCompleted() && cache.available() < (offset + length) && !stopped) {
            readSourceAsync();
            waitForData();
            checkReadError();
        }
        int read = cache.read(buffer, offset, length);
        // Skipped when onSourceRead has already published 100, so 100 is not published twice from
        // here.
        if (cache.isCompleted() && percentsAvailable != 100) {
            percentsAvailable = 100;
            publishProgress(percentsAvailable);
        }
        return read;
    }

    public void stop() {
        synchronized (rc) {
            try {
                stopped = true;
                if (sourceReaderThread != null) {
                    // Interrupting makes isStopped report true inside the reader thread, as well
                    // as the stopped flag.
                    sourceReaderThread.interrupt();
                }
                cache.close();
            } catch (ProxyCacheException e) {
                onError(e);
            }
        }
    }

    /**
     * Synchronized on this instance so that two concurrent read calls cannot both start a thread;
     * any thread that is not yet TERMINATED counts as reading.
     */
    private synchronized void readSourceAsync() throws ProxyCacheException {
        boolean readingInProgress = sourceReaderThread != null && sourceReaderThread.getState() != Thread.State.TERMINATED;
        if (!stopped && !cache.isCompleted() && !readingInProgress) {
            sourceReaderThread = new Thread(new ReaderTask(), "Source reader for " + source);
            sourceReaderThread.start();
        }
    }

    private void waitForData() throws ProxyCacheException {
        synchronized (wc) {
            try {
                // A notification sent before this wait began is lost; the 100 ms limit makes the
                // loop re-check the cache instead of hanging.
                wc.wait(100);
            } catch (InterruptedException e) {
                throw new ProxyCacheException("Waiting source data is interrupted!", e);
            }
        }
    }

    protected void publishProgress(int percent) {
        throw null;
    }

    private void tryComplete() throws ProxyCacheException {
        synchronized (rc) {
            // Completes only once every source byte is appended; a loop that stopped at the
            // read-ahead limit leaves available below length, so a later reader can continue.
            if (!isStopped() && cache.available() == source.length()) {
                cache.complete();
            }
        }
    }

    private void onSourceRead() throws ProxyCacheException {
        // A read-ahead stop leaves the cache incomplete, so 100 waits for completion.
        if (cache.isCompleted()) {
            percentsAvailable = 100;
            publishProgress(percentsAvailable);
        }
    }

    private void readSourceLoop() {
        int readBytes;
        // -1 means the length was never fetched, and onDownloadProgress then skips publishing.
        long sourceAvailable = -1;
        long available = 0;
        provided:
        try {
            available = cache.available();
            // Resumes at the cache's current size. A chunk read when the window test fails is not
            // appended, but the next reader seeks back to the cache size, so no bytes are skipped.
            source.seek(available);
            sourceAvailable = source.length();
            byte[] buffer = new byte[8192];
            // stops once the cache is 1 MB ahead of the last requested offset
            while ((readBytes = source.read(buffer)) != -1 && (available - offset) < 1048576L) {
                synchronized (rc) {
                    if (isStopped()) {
                        // Leaves the whole labeled try, skipping tryComplete and onSourceRead but
                        // still running finally.
                        break provided;
                    }
                    cache.append(buffer, readBytes);
                }
                available += readBytes;
                notifyDataAvailable(available, sourceAvailable);
            }
            tryComplete();
            onSourceRead();
        } catch (Throwable e) {
            // Counted so that the waiting read call throws on its next checkReadError.
            index.incrementAndGet();
            onError(e);
        } finally {
            // Runs on every exit, waking waiters so that read re-checks its state without waiting
            // out the timeout.
            closeSource();
            notifyDataAvailable(available, sourceAvailable);
        }
    }

    protected final void onError(final Throwable e) {
        boolean interruption = e instanceof ProxyInterruptedException;

    }

    private void notifyDataAvailable(long downloadSize, long sourceLength) {
        onDownloadProgress(downloadSize, sourceLength);
        synchronized (wc) {
            wc.notifyAll();
        }
    }

    protected void onDownloadProgress(long downloadSize, long totalSize) {
        // Float division: 1048576 of 4194304 bytes gives 25. A zero total counts as 100.
        int percentsAvailable = totalSize == 0 ? 100 : (int) ((float) downloadSize / totalSize * 100);
        boolean percentsChanged = percentsAvailable != this.percentsAvailable;
        boolean sourceLengthKnown = totalSize >= 0;
        if (sourceLengthKnown && percentsChanged) {
            publishProgress(percentsAvailable);
        }
        // Stored even when not published, so the next call compares against the latest value.
        this.percentsAvailable = percentsAvailable;
    }

    private void closeSource() {
        try {
            source.close();
        } catch (ProxyCacheException e) {
            onError(new ProxyCacheException("Error closing source " + source, e));
        }
    }

    private boolean isStopped() {
        return Thread.currentThread().isInterrupted() || stopped;
    }

    private void checkReadError() throws ProxyCacheException {
        int last = index.get();
        if (last >= 1) {
            // Reset before throwing, so two failed readers surface once as a single exception
            // reporting 2 times.
            index.set(0);
            throw new ProxyCacheException("Error reading source " + last + " times");
        }
    }

    private class ReaderTask implements Runnable {
        @Override
        public void run() {
            readSourceLoop();
        }
    }
}
