/*
 * Thread factory that names each thread from the prefix, a pool number, "-thread-" and a
 * per-factory counter, makes it non-daemon, and sets its scheduling priority from the given
 * TaskPriority.
 */
package app.threads;

import android.text.TextUtils;


import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityThreadFactory implements ThreadFactory {

    /**
     * Static, so each new factory takes the next pool number and thread names stay distinct across
     * pools.
     */
    private static final AtomicInteger poolNumber = new AtomicInteger(1);
    private final ThreadGroup group;
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;
    private final TaskPriority priority;


    PriorityThreadFactory(TaskPriority priority, String prefix) {
        this.priority = priority;
        SecurityManager securityManager = System.getSecurityManager();
        group = (securityManager != null) ? securityManager.getThreadGroup() :
                Thread.currentThread().getThreadGroup();
        // A null or empty prefix falls back to "ttdefault-", e.g. "ttdefault-2-thread-1" for the
        // first thread of the second factory built.
        if (TextUtils.isEmpty(prefix)) {
            namePrefix = "ttdefault-"+ poolNumber.getAndIncrement() +
                    "-thread-";
        } else {
            namePrefix = prefix+ poolNumber.getAndIncrement() +
                    "-thread-";
        }
    }

    @Override
    public Thread newThread(Runnable r) {
        // A stack size of 0 leaves the thread on the VM's default stack size.
        Thread t = new Thread(group, r,
                namePrefix + threadNumber.getAndIncrement(),
                0L);
        if (t.isDaemon())
            t.setDaemon(false);
        // A null priority or any level other than LOW takes this branch; only LOW drops to
        // Thread.MIN_PRIORITY.
        if (priority == null || priority.getLevel() != TaskPriority.LOW.getLevel()) {
            // threads not at normal priority are lowered to 3
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(3);
            else
                t.setPriority(Thread.NORM_PRIORITY);
        } else {
            t.setPriority(Thread.MIN_PRIORITY);
        }
        return t;
    }
}
