// Stand-in for the packer runtime's method binder (com.ali.fixHelper), which the app packer shipped with its native
// library. That library is not part of the project, so binding does nothing here and the native methods it would
// have bound (NestedListView.onMeasure) stay unbound.
package com.ali;

public class fixHelper {
    public static void fixfunc(int[] ids) {
    }
}
