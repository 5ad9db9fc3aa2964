/*
 * Checked exception for cache and source failures; both constructors append a fixed suffix to the
 * message and optionally keep a cause.
 */
package app.cache.proxy;

/**
 * Exception occurred in proxy.
 */
public class ProxyCacheException extends Exception {

    public ProxyCacheException(String message) {
        super(message + ". Version: 5.20.6");
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message + ". Version: 5.20.6", cause);
    }
}
