package com.jalvono.delphi.obu.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView that can be placed inside a ScrollView: a gesture that starts on it scrolls the page
 * instead of the enclosing ScrollView.
 */
public class ScrollableWebView extends WebView {

    public ScrollableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps the parents from intercepting the rest of this gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(event);
    }
}
