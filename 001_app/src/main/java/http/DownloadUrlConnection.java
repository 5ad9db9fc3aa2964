/*
 * Implements Connection and Connection.Response on top of java.net.URLConnection, with one object
 * playing both roles so execute() returns itself. Constructing it opens the URLConnection at once,
 * so method and headers are set on a live but unconnected object. execute() connects and then
 * hands control to a RedirectCallback, by default the nested RedirectFollower, which may replace
 * url and connection in place while following hops. After execute(), status, headers, body and
 * getRedirectUrl() all describe the last hop.
 */
package http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import redirect.RedirectCallback;
import redirect.RedirectUtil;

import util.HttpLog;

public class DownloadUrlConnection implements Connection, Connection.Response {
    private URL url;
    /**
     * Reassigned by openConnection() on every redirect hop, so after execute() it refers to the
     * final target, not the first URL.
     */
    protected URLConnection connection;
    private RedirectCallback handler;

    public DownloadUrlConnection(String url, ConnectionConfig config) throws IOException {
        this(new URL(url), config);
    }

    public DownloadUrlConnection(URL url, ConnectionConfig config) throws IOException {
        this(url, config, new RedirectFollower());
    }

    public DownloadUrlConnection(URL url, ConnectionConfig config, RedirectCallback handler) throws IOException {
        this.url = url;
        this.handler = handler;
        openConnection();
    }

    @Override
    public boolean setMethod(String method) throws ProtocolException {
        // Only HttpURLConnection carries a request method; other URLConnection kinds leave it
        // unchanged and report false.
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).setRequestMethod(method);
            return true;
        }
        return false;
    }

    @Override
    public Map<String, List<String>> getRequestHeaders() {
        return connection.getRequestProperties();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return connection.getHeaderFields();
    }

    @Override
    public int getResponseCode() throws IOException {
        if (connection instanceof HttpURLConnection) {
            return ((HttpURLConnection) connection).getResponseCode();
        }
        // Non-HTTP connections have no status code, so 0 is returned instead of throwing.
        return 0;
    }

    @Override
    public Response execute() throws IOException {
        // Taken before connect() because URLConnection.getRequestProperties throws
        // IllegalStateException once connected; this snapshot is what the follower replays.
        Map<String, List<String>> requestHeaderMap = getRequestHeaders();
        connection.connect();
        // The follower may swap url and connection before returning, so the returned object
        // already reflects the final hop.
        handler.onRedirect(this, this, requestHeaderMap);
        return this;
    }

    void openConnection() throws IOException {
        HttpLog.debug("DownloadUrlConnection","config connection for "+url);
        // Automatic redirects are disabled so RedirectFollower can count hops, check each target
        // and replay the original headers on each new URL.
        connection = url.openConnection();
        if (connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).setInstanceFollowRedirects(false);
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public String getHeaderField(String name) {
        return connection.getHeaderField(name);
    }

    @Override
    public void addHeader(String name, String value) {
        connection.addRequestProperty(name, value);
    }

    @Override
    public String getRedirectUrl() {
        return handler.getLocation();
    }

    @Override
    public void release() {
        try {
            // Closing the body stream ends the current response; any IOException, such as the one
            // HttpURLConnection raises for an error status, is ignored so release() itself never
            // throws.
            InputStream inputStream=connection.getInputStream();
            if (inputStream!=null) {
                inputStream.close();
            }
        } catch (IOException ignored) {
        }
    }

    public static class ConnectionConfig {

    }

    public static class DownloadUrlConnectionFactory implements Connection.ConnectionFactory {
        public DownloadUrlConnectionFactory() {
            this(null);
        }

        public DownloadUrlConnectionFactory(ConnectionConfig config) {
        }

        @Override
        public Connection create(String url) throws IOException {
            return new DownloadUrlConnection(url, null);
        }
    }

    static final class RedirectFollower implements RedirectCallback{
        String location;


        @Override
        public void onRedirect(Connection connection, Connection.Response response, Map<String, List<String>> requestHeaderMap) throws IOException {
            int status=response.getResponseCode();

            DownloadUrlConnection con= (DownloadUrlConnection) connection;
            // Read once before the loop, so every hop's credential check compares against the
            // first request's host, not the previous hop's.
            String originalHost=con.url.getHost();
            int redirectCount=0;
            // Each redirect releases the current response, opens a fresh connection to the target
            // with the original headers, and reads the new status. Only http and https targets are
            // followed, and credentials and cookies go to the original host only. More than 10 hops
            // throws ProtocolException. location holds the last target and stays null when no
            // redirect occurred.
            while (RedirectUtil.isRedirect(status)){
                con.release();//先释放当前请求的状态

                // Pre-increment means hops 1 to 10 are followed and an 11th redirect status
                // throws.
                if (++redirectCount>10){
                    throw new ProtocolException("Too many redirect requests: " + redirectCount);
                }

                String location = RedirectUtil.getRedirectedUrl(response,status);
                this.location=location;
                URL target=new URL(location);
                if (!"http".equalsIgnoreCase(target.getProtocol()) && !"https".equalsIgnoreCase(target.getProtocol())){
                    throw new ProtocolException("Redirect to unsupported scheme: " + location);
                }
                // A same-host target reuses the captured map; a cross-host target gets a filtered
                // copy, so the snapshot keeps its credentials. Example: a.com to b.com drops
                // Cookie, and a later hop back to a.com sends it again.
                Map<String, List<String>> headers=requestHeaderMap;
                if (!originalHost.equalsIgnoreCase(target.getHost())){
                    headers=new HashMap<>(requestHeaderMap);
                    headers.keySet().removeIf(name -> "Authorization".equalsIgnoreCase(name)
                            || "Proxy-Authorization".equalsIgnoreCase(name) || "Cookie".equalsIgnoreCase(name));
                }
                con.url=target;
                con.openConnection();
                HttpLog.addRequestHeaders(headers,con);
                // Connects directly instead of calling execute(), so the callback is not
                // re-entered; the status read next belongs to the new hop.
                con.connection.connect();

                status=con.getResponseCode();
            }
        }

        @Override
        public String getLocation() {
            return location;
        }
    }
}
