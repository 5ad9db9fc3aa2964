/*
 * Keeps one static, process-wide map from factory name to WidgetFactory. register fills it and get
 * reads it.
 */
package app.animation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnimatorRegistry {
    private static Map<String, WidgetFactory> registry = new HashMap<>();

    public static void register(List<WidgetFactory> factories) {
        if (factories != null && factories.size() > 0) {
            for (WidgetFactory factory : factories) {
                if (factory != null) {
                    // A later factory with the same name replaces the earlier one. Null entries
                    // and null or empty lists are skipped.
                    registry.put(factory.getName(), factory);
                }
            }
        }
    }

    /**
     * Returns null for any name never registered.
     */
    public static WidgetFactory get(String name) {
        return registry.get(name);
    }
}
