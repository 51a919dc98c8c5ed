/*
 * Makes the first child of the activity's content view exactly as tall as the window's visible
 * display frame, and rechecks this on every global layout pass through a listener added in the
 * constructor.
 */
package com.eltenor.zm;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 让游戏视图保持在窗口可见区域内（状态栏、刘海、软键盘之外）
 */
public class GlobalLayoutUtil {

    private final View childView;
    private int usableHeight;

    public GlobalLayoutUtil(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        childView = content.getChildAt(0);
        childView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeChild();
            }
        });
    }

    private void resizeChild() {
        Rect frame = new Rect();
        childView.getWindowVisibleDisplayFrame(frame);
        int height = frame.height();
        // The height is compared first because requestLayout fires another global layout, and
        // without this check the view would be resized again on every pass.
        if (height != usableHeight) {
            usableHeight = height;
            childView.getLayoutParams().height = height;
            childView.requestLayout();
        }
    }
}
