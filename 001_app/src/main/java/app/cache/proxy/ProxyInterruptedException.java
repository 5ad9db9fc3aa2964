/*
 * Subtype of ProxyCacheException that ProxyCache.onError tests for by type; it only forwards
 * message and cause.
 */
package app.cache.proxy;

/**
 * Exception occurred in proxy.
 *
 */
public class ProxyInterruptedException extends ProxyCacheException {
    public ProxyInterruptedException(String message, Throwable cause) {
        super(message, cause);
    }
}
