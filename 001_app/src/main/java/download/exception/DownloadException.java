/*
 * Checked I/O failure for a download, carrying only a message.
 */
package download.exception;

import java.io.IOException;

public class DownloadException extends IOException {

    public DownloadException(String message) {
        super(message);
    }
}
