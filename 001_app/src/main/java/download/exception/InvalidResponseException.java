/*
 * Reports an unhandled response code. The code is kept in a field, while the offset appears only
 * in the message.
 */
package download.exception;

import java.io.IOException;

public class InvalidResponseException extends IOException {
    private final int responseCode;

    public InvalidResponseException(int responseCode, long offset) {
        super("Response code can't handled on internal " + responseCode + " with current offset " + offset);
        this.responseCode = responseCode;
    }
}
