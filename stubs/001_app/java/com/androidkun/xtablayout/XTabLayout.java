// Stand-in for XTabLayout (com.androidkun.xtablayout.XTabLayout), a tab-bar library that is not served to this build.
// It hands everything on to the design library's TabLayout, whose attributes (app:tabIndicatorColor, app:tabMode, ...)
// the layouts use.
package com.androidkun.xtablayout;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

public class XTabLayout extends TabLayout {
    public XTabLayout(Context context) {
        super(context);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
