/*
 * Animates a two-part float property with two parallel keyframe lists: the inherited list holds
 * the X part and yKeyframes the Y part. Each value string is a JSON array of two numbers, split
 * into one keyframe per list at the same offset. createHolders runs the shared fill step, then
 * builds two holders named by appending X and Y to the property name, both using one
 * FloatEvaluator. Translate pairs are converted from dp to pixels; scale pairs are used as given.
 */
package app.animation2;

import android.animation.FloatEvaluator;
import android.animation.Keyframe;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.text.TextUtils;

import app.convert.DimensionConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import lottie.animation.PropertyType;

//float, float
public class PairKeyframes extends PropertyKeyframes {

    /**
     * Filled in step with the inherited keyframes list, so both lists hold the same offsets.
     */
    private List<Keyframe> yKeyframes = new ArrayList<>();

    public PairKeyframes(Context content, com.bytedance.adsdk.ugeno.ud.ooo0_2 rootStyle, String name, Map<Float, String> keyframes) {
        super(content, rootStyle, name, keyframes);
    }

    @Override
    public void addStartKeyframe() {
        // Types other than TRANSLATE and SCALE leave both null, so neither list gets a start
        // keyframe.
        Keyframe xKeyframe = null;
        Keyframe yKeyframe = null;
        switch (propertyType) {
            case TRANSLATE:
                xKeyframe = Keyframe.ofFloat(0, style.fo());
                yKeyframe = Keyframe.ofFloat(0, style.y());
                break;
            case SCALE:
                xKeyframe = Keyframe.ofFloat(0, style.rq());
                yKeyframe = Keyframe.ofFloat(0, style.o());
                break;
            default:
                break;
        }
        if (xKeyframe != null) {
            keyframes.add(xKeyframe);
        }
        if (yKeyframe != null) {
            yKeyframes.add(yKeyframe);
        }
    }

    @Override
    public List<PropertyValuesHolder> createHolders() {
        String name = propertyType.getPropertyName();
        // Must run before the arrays are built, since it fills both lists through the start,
        // per-entry and end steps.
        fillKeyframes();
        // A property name N yields holders named N plus "X" and N plus "Y".
        PropertyValuesHolder xHolder = PropertyValuesHolder.ofKeyframe(name + "X", keyframes.toArray(new Keyframe[0]));
        holders.add(xHolder);
        PropertyValuesHolder yHolder = PropertyValuesHolder.ofKeyframe(name + "Y", yKeyframes.toArray(new Keyframe[0]));
        holders.add(yHolder);
        TypeEvaluator evaluator = createEvaluator();
        if (evaluator != null) {
            xHolder.setEvaluator(evaluator);
            yHolder.setEvaluator(evaluator);
        }
        return holders;
    }


    @Override
    public void addKeyframe(float offset, String value) {
        // Empty values, arrays whose length is not 2 and bad JSON add nothing to either list, so
        // the two lists keep equal lengths.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(value);
            if (array.length() != 2) {
                return;
            }
            // optDouble yields NaN for a missing or non-numeric entry, and that NaN is kept as the
            // keyframe value.
            float x = (float) array.optDouble(0);
            float y = (float) array.optDouble(1);
            if (propertyType == PropertyType.TRANSLATE) {
                x = DimensionConverter.dpToPx(context, x);
                y = DimensionConverter.dpToPx(context, y);
            }
            Keyframe xKeyframe = Keyframe.ofFloat(offset, x);
            keyframes.add(xKeyframe);
            Keyframe yKeyframe = Keyframe.ofFloat(offset, y);
            yKeyframes.add(yKeyframe);

        } catch (JSONException e) {
            // A parse failure only logs the stack trace; this offset gets no keyframe.
            e.printStackTrace();
        }
    }

    @Override
    public TypeEvaluator createEvaluator() {

        return new FloatEvaluator();
    }
}
