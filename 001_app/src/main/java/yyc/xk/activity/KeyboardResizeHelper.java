/*
 * Resizes the activity's first content child so that it fits the part of the window left visible
 * when the soft keyboard opens, and restores its height when the keyboard closes. A global-layout
 * listener on that child records its height on the first pass. On every layout it then compares
 * the window's visible display frame with the root view height. The layout params are rewritten,
 * and a relayout requested, only when the visible height has changed. assist is the only entry
 * point, and the content frame must already hold a child when it runs.
 */
package yyc.xk.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

class KeyboardResizeHelper {
    private int statusBarHeight;
    private View contentView;
    /**
     * Height of the content view at its first layout, used as the restore height whenever the
     * keyboard is judged hidden.
     */
    private int fullHeight;
    private FrameLayout.LayoutParams contentLayoutParams;
    private int lastVisibleHeight;
    private Activity hostActivity;
    private boolean firstLayout=true;

    private KeyboardResizeHelper(Activity activity) {
        statusBarHeight = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = activity.getResources().getDimensionPixelSize(statusBarHeight);
        this.hostActivity = activity;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (firstLayout) {
                    fullHeight = contentView.getHeight();
                    firstLayout = false;
                }
                adjustContentHeight();
            }
        });
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void adjustContentHeight() {
        int visibleHeight = getVisibleHeight();
        // 可见高度变化时重新调整 contentView 的高度
        if (visibleHeight != lastVisibleHeight) {
            int rootViewHeight = contentView.getRootView().getHeight();
            int heightDifference = rootViewHeight - visibleHeight;
            // A gap above a quarter of the root height counts as a keyboard: root 2000 px with
            // visible 1100 gives a difference of 900 > 500, so the height becomes 1100 plus the
            // status bar; visible 1900 gives 100, so fullHeight is restored.
            if (heightDifference > (rootViewHeight / 4)) {
                // 键盘弹出时，高度设为可见区域高度加状态栏高度
                contentLayoutParams.height = rootViewHeight - heightDifference + statusBarHeight;
            } else {
                contentLayoutParams.height = fullHeight;
            }
            // 请求重新布局
            contentView.requestLayout();
            // 更新值
            lastVisibleHeight = visibleHeight;
        }
    }

    private int getVisibleHeight() {

        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    public static void assist(Activity activity) {
        // No reference is returned; the instance stays reachable through the layout listener that
        // its constructor registered.
        new KeyboardResizeHelper(activity);
    }


}
