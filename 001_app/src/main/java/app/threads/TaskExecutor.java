/*
 * Lazily created singleton that, when first obtained, pulls the foreground, background and
 * scheduled executors from ThreadPools into static fields and forwards submitted tasks to the
 * foreground executor.
 */
package app.threads;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

/**
 *
 *   任务管理器
 */

public class TaskExecutor  {

    private static volatile ThreadPoolExecutor backgroundExecutor;
    private static volatile TaskExecutor instance;
    private static volatile ScheduledExecutorService scheduledExecutor;
    private static volatile ThreadPoolExecutor executor;
    private static final ConcurrentHashMap<String, PriorityTask> tasksByKey = new ConcurrentHashMap();
    private static final ConcurrentHashMap<String, PriorityTask> runningTasks = new ConcurrentHashMap();

    private TaskExecutor() {
        executor = ThreadPools.getExecutor();
        backgroundExecutor = ThreadPools.getBackgroundExecutor();
        scheduledExecutor = ThreadPools.getScheduledExecutor();
    }


    /**
     * Double-checked locking; the volatile instance field keeps other threads from seeing a partly
     * built object.
     */
    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }

        return instance;
    }

    public void execute(PriorityTask priorityTask) {
        if (priorityTask != null) {
            // With no executor the task is silently dropped rather than run or rejected.
            if (executor != null) {
                executor.execute(priorityTask);
            }
        } else {
            // A null task fails fast here instead of reaching the pool.
            throw new IllegalArgumentException("param is not be null");
        }
    }
}
