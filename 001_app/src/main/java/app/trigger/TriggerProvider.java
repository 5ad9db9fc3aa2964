/*
 * Source of Trigger lists, such as DefaultTriggerProvider, passed to TriggerRegistry.register.
 */
package app.trigger;

import java.util.List;

public interface TriggerProvider {
    List<Trigger> getTriggers();
}
