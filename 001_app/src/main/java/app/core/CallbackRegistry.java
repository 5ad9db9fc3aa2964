/*
 * Gathers the state the SDK shares through AppState: listener queues, request headers, per-source
 * header providers and the exception filter. The listener lists are copy-on-write, so they can be
 * iterated while other threads add or remove entries. The header and provider maps are plain
 * HashMaps.
 */
package app.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallbackRegistry {

    //监听队列：开始
    private final List<Object> startListeners = new CopyOnWriteArrayList<>();

    public List<Object> getCompleteListeners() {
        return completeListeners;
    }

    //监听队列：完成
    private final List<Object> completeListeners = new CopyOnWriteArrayList<>();

    //监听队列：错误
    private final List<Object> errorListeners = new CopyOnWriteArrayList<>();

    //监听队列：下载进度
    private final List<Object> progressListeners = new CopyOnWriteArrayList<>();

    //Request header
    private Map<String, String> headers = new HashMap<>();

    private Map<UniqueIdSource, List<HeaderProvider>> providersByKey = new HashMap<>();

    //异常监听
    private ExceptionFilter exceptionHandler = null;

    /**
     * Merges into the existing headers; a key supplied again replaces its earlier value.
     */
    void putHeaders(Map<? extends String, ? extends String> headers) {
        this.headers.putAll(headers);
    }

    void setExceptionHandler(ExceptionFilter exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    /**
     * Returns the live map, so changes made by a caller show up in the registry.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Returns null, not an empty list, for a source with no mapped providers.
     */
    public List<HeaderProvider> getProviders(UniqueIdSource source) {
        return providersByKey.get(source);
    }

    public ExceptionFilter getExceptionHandler() {
        return exceptionHandler;
    }

    public List<Object> getProgressListeners() {
        return progressListeners;
    }

}
