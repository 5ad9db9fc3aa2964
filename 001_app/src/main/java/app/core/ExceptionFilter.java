/*
 * Host-supplied filter deciding whether a throwable on a thread is ignored.
 */
package app.core;

public interface ExceptionFilter {
    boolean isEnabled();
    boolean shouldIgnore(Throwable ex, Thread thread);
}
