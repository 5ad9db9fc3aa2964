package app.core;

import java.util.List;
import java.util.Map;

// Parameters supplied by the host app at initialization.
public interface InitParams {
    String getSavePath();

    List<String> getBackupUrls();

    String getUserAgent();

    Map<String, Object> getRequestHeaders();

    Map<String, Object> getExtras();

    String getFileName();

    /**
     * Retry counts keyed by name.
     */
    Map<String, Integer> getRetryCounts();
}
