package org.welranix.athantime.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

import org.welranix.athantime.activity.AthanTimeActivity;

/**
 * The Class MyGestureDetector.
 */
public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

    /**
     * The activity.
     */
    AthanTimeActivity activity;

    /**
     * The Constant SWIPE_MAX_OFF_PATH.
     */
    private static final int SWIPE_MAX_OFF_PATH = 250;

    /**
     * The Constant SWIPE_MIN_DISTANCE.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;

    /**
     * The Constant SWIPE_THRESHOLD_VELOCITY.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    /**
     * Instantiates a new my gesture detector.
     *
     * @param activity the activity
     */
    public MyGestureDetector(AthanTimeActivity activity) {
        this.activity = activity;
    }

    /*
         * (non-Javadoc)
         *
         * @see
         * android.view.GestureDetector.SimpleOnGestureListener#onFling(android
         * .view.MotionEvent, android.view.MotionEvent, float, float)
         */

    // right to left swipe .. go to next screen
    // left to right swipe .. go to prev screen
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           final float velocityX, float velocityY) {
        try {
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {

            } else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                activity.EkrandakiGunFarki = AthanTimeManager.getInstance().SlideDay(activity,
                        AthanTimeManager.DayOps.NEXT, activity.EkrandakiGunFarki);
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                activity.EkrandakiGunFarki = AthanTimeManager.getInstance().SlideDay(activity,
                        AthanTimeManager.DayOps.PREVIOUS, activity.EkrandakiGunFarki);
            }
        } catch (Exception e) {

        }
        return false;
    }
}
