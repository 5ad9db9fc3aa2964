/*
 * Gives a direct connection to any URI whose host and port match the configured pair, and passes
 * every other URI, and every failure report, to the selector that was the default before. install
 * wraps the current default selector and makes the wrapper the process-wide default, so it must
 * run before the connections that should skip proxies are opened.
 */
package app.cache.proxy;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

/**
 * {@link ProxySelector} that connects directly to the given host and port
 * and leaves every other uri to the delegate.
 */
class LocalProxySelector extends ProxySelector {

    private static final List<Proxy> noProxy = Arrays.asList(Proxy.NO_PROXY);

    private final ProxySelector delegate;
    private final String host;
    private final int port;

    LocalProxySelector(ProxySelector delegate, String host, int port) {
        this.delegate = Preconditions.requireNonNull(delegate);
        this.host = Preconditions.requireNonNull(host);
        this.port = port;
    }

    static void install(String host, int port) {
        ProxySelector defaultProxySelector = ProxySelector.getDefault();
        ProxySelector localProxySelector = new LocalProxySelector(defaultProxySelector, host, port);
        ProxySelector.setDefault(localProxySelector);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        delegate.connectFailed(uri, sa, ioe);
    }

    @Override
    public List<Proxy> select(URI uri) {
        // Both host and port must match. With localhost and 8080, a URI on localhost:8080 connects
        // directly, while a URI with no explicit port reports -1 from getPort and goes to the
        // delegate, as does a URI whose host is null.
        boolean isLocalProxyUri = host.equals(uri.getHost()) && port == uri.getPort();
        return isLocalProxyUri ? noProxy : delegate.select(uri);
    }
}
