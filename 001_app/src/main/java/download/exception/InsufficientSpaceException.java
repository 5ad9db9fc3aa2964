/*
 * Reports a space shortfall. For example, 500 free against 1000 required gives a message ending
 * "500 < 1000"; both sizes are kept.
 */
package download.exception;

import java.io.IOException;

public class InsufficientSpaceException extends IOException {
    private final long requiredSpace, freeSpace;

    public InsufficientSpaceException(long requiredSpace, long freeSpace) {
        super("There is Free space less than Require space: " + freeSpace + " < " + requiredSpace);
        this.requiredSpace = requiredSpace;
        this.freeSpace = freeSpace;
    }
}
