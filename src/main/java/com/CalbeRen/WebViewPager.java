package com.CalbeRen;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/** The pager of the article pages: a web page that can scroll sideways keeps the swipe. */
public class WebViewPager extends ViewPager {

    public WebViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View view, boolean checkView, int dx, int x, int y) {
        if (view instanceof WebView) {
            // dx is the finger's movement, and the page scrolls the opposite way, hence -dx. A
            // WebView that cannot scroll lets the pager swipe.
            return view.canScrollHorizontally(-dx);
        }
        return super.canScroll(view, checkView, dx, x, y);
    }
}
