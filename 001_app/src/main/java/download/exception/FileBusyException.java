/*
 * Only the shared BUSY instance exists, since the constructor is private.
 */
package download.exception;

import java.io.IOException;

public class FileBusyException extends IOException {

    public static final FileBusyException BUSY = new FileBusyException() {};

    private FileBusyException() {
        super("File busy after run");
    }
}
