/*
 * Implements Connection and Connection.Response over OkHttp: request settings accumulate in a
 * Request.Builder, execute() builds the Request and runs a synchronous call, and that response
 * backs the response-side getters. Until execute() runs, getResponseHeaders and getHeaderField
 * return null while getResponseCode and getInputStream throw IOException. release() closes the
 * response and clears both request and response. The nested factory lazily builds one OkHttpClient
 * and shares it among the connections it creates.
 */
package http;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import redirect.RedirectUtil;

public class OkHttpConnection implements Connection, Connection.Response {
    final OkHttpClient client;
    private final Request.Builder requestBuilder;
    private Request request;
    /**
     * Qualified as http.Response because the bare name Response inside this class means the
     * inherited Connection.Response interface.
     */
    http.Response response;

    OkHttpConnection(OkHttpClient client, String url) {
        this(client, new Request.Builder().oOoo(url));
    }

    OkHttpConnection(OkHttpClient client, Request.Builder requestBuilder) {
        this.client = client;
        this.requestBuilder = requestBuilder;
    }

    @Override
    public boolean setMethod(String method) throws ProtocolException {
        requestBuilder.ooO0(method, null);
        return true;
    }

    @Override
    public Map<String, List<String>> getRequestHeaders() {
        // Before execute() the builder is built only to read its headers; afterwards the headers
        // of the request actually sent are returned.
        return request != null ? request.headers().toMultimap() : requestBuilder.build().headers().toMultimap();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return response == null ? null : response.headers().toMultimap();
    }

    @Override
    public int getResponseCode() throws IOException {
        if (response == null) {
            throw new IOException("Please invoke execute first!");
        }
        return response.code();
    }

    @Override
    public Response execute() throws IOException {
        request = requestBuilder.build();
        this.response = client.newCall(request).execute();
        return this;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (response == null) {
            throw new IOException("Please invoke execute first!");
        }
        ResponseBody body = response.body();
        if (body == null) throw new IOException("no body found on response!");
        return body.byteStream();
    }

    @Override
    public String getHeaderField(String name) {
        return response == null ? null : response.header(name);
    }

    @Override
    public void addHeader(String name, String value) {
        requestBuilder.oooo(name, value);
    }

    @Override
    public String getRedirectUrl() {
        http.Response resp = response.OOO0();
        if (resp != null) {
            if (response.OOoO() && RedirectUtil.isRedirect(resp.code())) {
                return response.request().oOoo().toString();
            }
        }
        return null;
    }

    @Override
    public void release() {
        // With request cleared, getRequestHeaders falls back to the builder, which still holds the
        // configured method and headers.
        request = null;
        if (response != null) {
            response.close();
        }
        response = null;
    }

    public static class OkHttpConnectionFactory implements ConnectionFactory {
        private OkHttpClient.Builder clientBuilder;
        private volatile OkHttpClient client;

        @Override
        public Connection create(String url) throws IOException {
            // Double-checked locking: the volatile field publishes the built client to other
            // threads, and the class-wide lock lets only one client be built even when several
            // factories race on first use.
            if (client == null) {
                synchronized (OkHttpConnectionFactory.class) {
                    if (client == null) {
                        client = clientBuilder != null ? clientBuilder.build() : new OkHttpClient();
                        // Dropping the builder after the first build means later changes to it
                        // cannot reach the shared client.
                        clientBuilder = null;
                    }
                }
            }
            return new OkHttpConnection(client, url);
        }
    }
}
