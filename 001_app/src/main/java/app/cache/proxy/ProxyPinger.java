/*
 * Checks whether an HTTP server at a given host and port answers a ping, and writes the reply such
 * a server sends. pingWithRetries submits each attempt to a single-thread executor. An attempt
 * opens an HttpSource on the ping URL, reads as many bytes as the expected body and compares them.
 * A false, failed or timed-out attempt is retried with the timeout doubled. respondPing writes the
 * exact bytes an attempt expects, and isPingResponse matches the string ping.
 */
package app.cache.proxy;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 用于测试Socket是否可用。使用HTTP去询问Socket服务器是否可用。
 */
class ProxyPinger {

    private final String host;
    private final int port;
    /**
     * One worker thread, so attempts run in order, and a timed-out attempt can still occupy it
     * when the next one is submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * @param host Socket服务器主机
     * @param port Socket服务器端口
     */
    ProxyPinger(String host, int port) {
        this.host = Preconditions.requireNonNull(host);
        this.port = port;
    }

    private boolean isPingOk() throws ProxyCacheException {
        String url = buildPingUrl();
        final HttpSource source = new HttpSource(url);
        try {
            final byte[] expectedResponse = "ping ok".getBytes();
            source.seek(0);
            // The array starts zeroed, so any position the read leaves unwritten makes the
            // comparison fail.
            byte[] bytes = new byte[expectedResponse.length];
            source.read(bytes);
            boolean pingOk = Arrays.equals(expectedResponse, bytes);
            return pingOk;
        } catch (ProxyCacheException e) {
            // Connection or read errors count as a failed ping rather than propagating.
            return false;
        } finally {
            source.close();
        }
    }

    private String buildPingUrl() {
        return String.format(Locale.US, "http://%s:%d/%s", host, port, "ping");
    }

    private List<Proxy> selectDefaultProxies() {
        try {
            URI uri = new URI(buildPingUrl());
            ProxySelector proxySelector = ProxySelector.getDefault();
            // With LocalProxySelector installed for this host and port, this returns a direct
            // connection.
            return proxySelector.select(uri);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    void respondPing(Socket socket) throws IOException {
        OutputStream out = socket.getOutputStream();
        // The empty line ends the headers, so the ping ok written next is the body that isPingOk
        // compares.
        String response = new StringBuilder().append("HTTP/1.1 200 OK\n\n").toString();
        out.write(response.getBytes());
        out.write("ping ok".getBytes());
    }

    boolean pingWithRetries(int maxAttempts, int timeout) {
        // Zero attempts or a non-positive timeout throw IllegalArgumentException.
        Preconditions.checkArgument(maxAttempts >= 1);
        Preconditions.checkArgument(timeout > 0);

        int attempts = 0;
        while (attempts < maxAttempts) {
            try {
                PingTask task = new PingTask();
                Future<Boolean> future = executor.submit(task);
                // Example: three attempts starting at 70 ms wait up to 70, 140 and 280 ms; timeout
                // / 2 below gives the last of these, since the loop doubles once more after the
                // final attempt.
                boolean pinged = future.get(timeout, TimeUnit.MILLISECONDS);
                if (pinged) {
                    return true;
                }
            } catch (TimeoutException e) {
                // retried with a doubled timeout
            } catch (InterruptedException e) {
                // retried with a doubled timeout
            } catch (ExecutionException e) {
                // retried with a doubled timeout
            }
            attempts++;
            timeout *= 2;
        }
        // the message is not reported, but building it still queries the default proxies
        String.format(Locale.US, "Error pinging server (attempts: %d, max timeout: %d). " +
                "If you see this message, please, report at https://github.com/danikula/AndroidVideoCache/issues/134. " +
                "Default proxies are: %s", attempts, timeout / 2, selectDefaultProxies());
        return false;
    }

    boolean isPingResponse(String response) {
        return "ping".equals(response);
    }

    /**
     * Lets the executor run isPingOk, so that the caller can bound it through the Future.
     */
    private class PingTask implements Callable<Boolean> {
        @Override
        public Boolean call() throws Exception {
            return isPingOk();
        }
    }
}
