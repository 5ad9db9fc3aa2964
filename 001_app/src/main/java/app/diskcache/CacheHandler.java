/*
 * Contract for an HTTP response cache keyed by OkHttp requests, covering lookup, storing through
 * an editable handle, refreshing a cached response from a newer one, removal, and recording hits
 * and chosen strategies.
 */
package app.diskcache;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public interface CacheHandler
{
    Response getCachedResponse(Request request) throws IOException;
    
    CacheEditable putResponse(Response response) throws IOException;
    
    void update(Response cached, Response response);
    
    void removeResponse(Request request) throws IOException;
    
    void trackConditionalCacheHit();
    
    void trackResponse(CacheStrategy strategy);
}
