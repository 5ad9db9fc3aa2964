package app.cache.proxy;

/**
 * Source of the data that gets cached.
 */
public interface Source {
    long length() throws ProxyCacheException;

    void seek(long offset) throws ProxyCacheException;

    /**
     * Returns -1 at end of data, which ends the ProxyCache read loop.
     */
    int read(byte[] buffer) throws ProxyCacheException;

    void close() throws ProxyCacheException;
}
