package download.exception;

import java.io.IOException;

/**
 * The constructor is private, so only the shared INTERRUPTED instance exists and callers can test
 * it with ==.
 */
public class TaskInterruptedException extends IOException {

    // Shared signal instance; printing its stack trace is not allowed.
    public static final TaskInterruptedException INTERRUPTED = new TaskInterruptedException() {
        @Override
        public void printStackTrace() {
            // Calling printStackTrace on the shared signal throws IllegalAccessError instead of
            // printing.
            throw new IllegalAccessError("Stack is ignored for signal");
        }
    };

    private TaskInterruptedException() {
        super("Interrupted");
    }
}
