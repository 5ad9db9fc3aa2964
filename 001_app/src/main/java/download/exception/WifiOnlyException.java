/*
 * Raised when a task restricted to Wi-Fi meets another network type.
 */
package download.exception;

import java.io.IOException;

public class WifiOnlyException extends IOException {

    public WifiOnlyException() {
        super("Only allows downloading this task on the wifi network type!");
    }
}
