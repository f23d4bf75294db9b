/*
 * Frame layout around the map that sees every touch event on its way to the children and, when a
 * gesture held over 200 ms ends, tells a listener how many pointers were down. Start time and
 * pointer count live in two fields, updated on each down, pointer-down and pointer-up event.
 */
package com.jalvono.delphi.obu.ui.map;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map view to notify a listener when a user touch interaction ends.
 */
public class TouchableWrapper extends FrameLayout {
    private long lastTouched = 0L;
    private int numPointers;

    public TouchableWrapper(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        long time = SystemClock.uptimeMillis();

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouched = SystemClock.uptimeMillis();
                numPointers = ev.getPointerCount();
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                lastTouched = SystemClock.uptimeMillis();
                numPointers = ev.getPointerCount();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // A pointer-up still counts the lifting finger, so a two-finger pinch reports 2
                // when the last finger lifts.
                numPointers = ev.getPointerCount();
                break;

            case MotionEvent.ACTION_UP:
                // Measured from the latest down or pointer-down: touched at 1000, released at 1150
                // gives 150 and is ignored, released at 1500 gives 500 and reports.
                if (time - lastTouched > 200) {
                    updateMapAfterUserInteractionListener.onUpdateMapAfterUserInteraction(numPointers);
                }
                break;
        }

        // Events pass on unchanged, so the map still handles the gesture.
        return super.dispatchTouchEvent(ev);
    }

    public interface UpdateMapAfterUserInteractionListener {
        void onUpdateMapAfterUserInteraction(int numPointers);
    }

    private UpdateMapAfterUserInteractionListener updateMapAfterUserInteractionListener;

    public void setUpdateMapAfterUserInteractionListener(
            UpdateMapAfterUserInteractionListener listener) {
        updateMapAfterUserInteractionListener = listener;
    }
}
