/*
 * Static map from name to Trigger, filled by register and read by findTrigger. A later trigger
 * with the same name replaces the earlier one, and an unknown name returns null.
 */
package app.trigger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TriggerRegistry {
    private static Map<String, Trigger> triggers=new HashMap<>();


    public static void register(List<Trigger> triggerList){
        if (triggerList!=null&&triggerList.size()>0){
            for (Trigger trigger : triggerList){
                if (trigger!=null){
                    triggers.put(trigger.getName(),trigger);
                }
            }
         }
    }

    public static Trigger findTrigger(String name){
        return triggers.get(name);
    }
}
