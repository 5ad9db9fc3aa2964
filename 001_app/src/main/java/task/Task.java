/*
 * Declares work that yields a TaskResult, has a URL and parses JSON maps.
 */
package task;

import java.util.Map;

import org.json.JSONObject;

import result.TaskResult;

public interface Task {
    TaskResult execute();
    String getUrl();
    Object parse(Map<String, JSONObject> maps);
}
