/*
 * A ListView subclass whose constructors only pass through to ListView and whose measuring is
 * implemented natively rather than in Java.
 */
package yyc.xk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.ali.fixHelper;

public class NestedListView extends ListView {
    static {
        // Binds the native method implementations of this class
        fixHelper.fixfunc(new int[]{506, 1});
    }

    public NestedListView(Context context, AttributeSet att) {
        super(context, att);
    }

    public NestedListView(Context context) {
        super(context);
    }

    /**
     * This has no Java body, so if no native implementation is linked when layout first measures
     * this view, the call throws UnsatisfiedLinkError.
     */
    @Override
    protected native void onMeasure(int widthMeasureSpec, int heightMeasureSpec);

}
