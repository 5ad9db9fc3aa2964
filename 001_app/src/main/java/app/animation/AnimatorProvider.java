/*
 * Declares a source of WidgetFactory lists, the type AnimatorRegistry.register accepts.
 */
package app.animation;

import java.util.List;

public interface AnimatorProvider {
    List<WidgetFactory> getAnimators();

}
