/*
 * Tints the toolbar overflow button once it appears. On each global layout it searches the decor
 * view for views whose content description matches overflowDescription, colors the first match and
 * unregisters itself. Until a match exists it runs on every layout pass. All three fields must be
 * set before it is registered.
 */
package com.jalvono.delphi.obu.util;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

final class ToolbarOverflowColorListener implements ViewTreeObserver.OnGlobalLayoutListener {
    ViewGroup decorView;
    String overflowDescription;
    int color;

    @Override
    public void onGlobalLayout() {
        final ArrayList<View> outViews = new ArrayList<>();
        decorView.findViewsWithText(outViews, overflowDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        if (!outViews.isEmpty()) {

            final AppCompatImageView overflow = (AppCompatImageView) outViews.get(0);
            overflow.setColorFilter(color);
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
