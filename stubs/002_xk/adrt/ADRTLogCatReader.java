// Stand-in for AIDE's debug runtime hook (adrt.ADRTLogCatReader), which the AIDE IDE adds to the apps it builds
// so that it can read their log. Outside AIDE there is nothing to connect to, so the hook does nothing.
package adrt;

import android.content.Context;

public class ADRTLogCatReader {
    public static void onContext(Context context, String idePackage) {
    }
}
