package com.nordetix.vrlockscreen;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.nordetix.vrlockscreen.view.PicPwdView;

/**
 * Draws a pattern on a laid-out PicPwdView with real touch events: down on the first cell, one
 * move to the centre of each next cell, up.
 */
final class Gestures {
    /** The side of the gesture_*.png cells. */
    private static final int CELL = 80;

    static void draw(PicPwdView view, int... cells) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = CELL / 2 + (cell % 3) * (view.getWidth() - CELL) / 2f;
            float y = CELL / 2 + (cell / 3) * (view.getHeight() - CELL) / 2f;
            MotionEvent event = MotionEvent.obtain(time, time + i, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
