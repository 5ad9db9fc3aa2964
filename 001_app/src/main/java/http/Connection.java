/*
 * Abstracts one HTTP exchange: a Connection collects the method and headers, execute() sends the
 * request and returns a Response for status, headers, body and redirect target, and release() ends
 * the exchange. ConnectionFactory builds a Connection from a URL string.
 */
package http;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.util.List;
import java.util.Map;

public interface Connection {
    interface Response{
        Map<String, List<String>> getResponseHeaders();
        int getResponseCode() throws IOException;
        InputStream getInputStream() throws IOException;
        String getHeaderField(String name);
        String getRedirectUrl();
    }
    interface ConnectionFactory {
        Connection create(String url) throws IOException;
    }

    boolean setMethod(String method)throws ProtocolException;

    Map<String, List<String>> getRequestHeaders();

    Response execute() throws IOException;

    void addHeader(String name, String value);

    void release();

}
