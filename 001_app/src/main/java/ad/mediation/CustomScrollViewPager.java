package ad.mediation;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/* 可控制滑动的 viewpager，默认不滑动
* */
public class CustomScrollViewPager extends ViewPager {
    private boolean scrollable = false;
    public CustomScrollViewPager(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    /**
     * While scrollable is false, both handlers return false: swipes are neither intercepted nor
     * consumed, so pages change only from code. Once it is true, ViewPager handles them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
//        针对切换事件的拦截
        return scrollable && super.onInterceptTouchEvent(ev);
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
//        这个处理的是用户手指在屏幕上滑的动作本身

        return scrollable && super.onTouchEvent(ev);

    }
    public void setScrollable(boolean b) {
        scrollable = b;
    }

}
