/*
 * Base for turning a map of percent offsets to value strings into PropertyValuesHolder objects for
 * one property. The constructor resolves the property type from the name. createHolders calls
 * fillKeyframes, which adds a start keyframe only when the map lacks a 0 key, then one keyframe
 * per entry, then a final one at 1 when needed. Subclasses decide how the start value is read from
 * style, how a value string is parsed and which evaluator applies.
 */
package app.animation2;

import android.animation.Keyframe;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import lottie.animation.PropertyType;

public abstract class PropertyKeyframes {

    protected Context context;
    protected String propertyName;

    /**
     * Keys are percent offsets from 0 to 100, divided by 100 when keyframes are added.
     */
    protected Map<Float, String> keyframeMap;
    /**
     * holders and keyframes are only appended to, so each further call of createHolders or
     * fillKeyframes adds another set.
     */
    protected List<PropertyValuesHolder> holders;
    protected List<Keyframe> keyframes;
    protected PropertyType propertyType;

    protected com.bytedance.adsdk.ugeno.ud.ooo0_2 style;

    //offset (percent) => value
    public PropertyKeyframes(Context context, com.bytedance.adsdk.ugeno.ud.ooo0_2 rootStyle, String propertyName, Map<Float, String> keyframeMap) {
        this.context = context;
        this.propertyName = propertyName;
        this.keyframeMap = keyframeMap;
        holders = new ArrayList<>();
        keyframes = new ArrayList<>();
        propertyType = PropertyType.fromName(this.propertyName);
        style = rootStyle;
    }

    public String getType() {
        return propertyType.getType();
    }

    public List<PropertyValuesHolder> createHolders() {
        String key = propertyType.getPropertyName();
        fillKeyframes();
        PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe(key, keyframes.toArray(new Keyframe[0]));
        TypeEvaluator evaluator = createEvaluator();
        if (evaluator != null) {
            holder.setEvaluator(evaluator);
        }
        holders.add(holder);
        return holders;
    }

    public boolean hasStartKeyframe() {
        if (keyframeMap != null && keyframeMap.size()>0) {
            // Only an exact key of 0f counts; a first key such as 0.5 still triggers a start
            // keyframe.
            return keyframeMap.containsKey(0f);
        }
        return false;
    }

    public void fillKeyframes() {
        if (keyframeMap != null && keyframeMap.size() > 0) {
            if (!hasStartKeyframe()) {
                addStartKeyframe();
            }
            for (Map.Entry<Float, String> entry : keyframeMap.entrySet()) {
                if (entry != null) {
                    // Example: key 50 gives offset 0.5. Entries are visited in the map's own
                    // order, which a TreeMap keeps ascending.
                    addKeyframe(((Float) entry.getKey()).floatValue() / 100f, (String) entry.getValue());
                }
            }
            addEndKeyframe();
        }
    }

    public void addEndKeyframe() {
        if (keyframeMap != null && keyframeMap.size() > 0) {
            // Maps other than TreeMap get no end keyframe, since the last key is read through
            // TreeMap.lastKey.
            if (keyframeMap instanceof TreeMap) {
                float offset = (float) ((TreeMap<Float, String>) keyframeMap).lastKey();
                // Example: keys 0 and 60 add a keyframe at 1 with the value under 60, so the
                // property holds that value from 60 to 100 percent.
                if (offset != 100f) {
                    // repeat the last value at the end of the animation
                    addKeyframe(1f, keyframeMap.get(Float.valueOf(offset)));
                }
            }
        }
    }

    public abstract void addStartKeyframe();

    public abstract void addKeyframe(float offset, String value);

    public abstract TypeEvaluator createEvaluator();

}
