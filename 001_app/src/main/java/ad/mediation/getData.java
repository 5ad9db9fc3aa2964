/*
 * Static native methods backed by the xkdata library, which is loaded when the class initializes.
 */
package ad.mediation;

import java.util.List;

public class getData {

    public static native String getDataV2(String input);

    public static native List<fqdata> getIndexListV2();

    public static native String getFindDataV2();

    static {
        System.loadLibrary("xkdata");
    }


}
