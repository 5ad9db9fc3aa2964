/*
 * Offers normalize, which returns the content argument itself for null, empty and non-empty input
 * alike.
 */
package text;

import android.text.TextUtils;
import android.util.Pair;

import java.util.List;

public class TextUtil {
    public static String normalize(String content, List<Pair<String,String>> words){
        if (TextUtils.isEmpty(content))
            return content;
        return content;
    }
}
