/*
 * IOException whose sole content is the supplied error message.
 */
package download.exception;

import java.io.IOException;

public class ErrorMessageException extends IOException {

    public ErrorMessageException(String message) {
        super(message);
    }
}
