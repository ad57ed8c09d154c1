/*
 * Listens for fast vertical flings and plays a bounce animation on a BarabanScrollView. onFling
 * drops slow flings, classifies the direction with getSlope from the start and end points, and for
 * up or down shows a toast and animates. Left and right flings are not consumed. The animation
 * drives scrollY from the current position to the top or the bottom and back again.
 */
package com.mireza.russianrouletterevolver;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.OvershootInterpolator;
import android.widget.Toast;

class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener{
    /**
     * Compared with the vertical velocity GestureDetector reports, in pixels per second.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 3000;

    private BarabanScrollView mView;
    private Context mContext;

    public SwipeGestureDetector(Context context, BarabanScrollView view){

        mContext = context;

        mView = view;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        boolean result = false;


        // For example, a velocityY of -2500 has magnitude 2500 < 3000, so the fling is rejected
        // before any direction check.
        if (Math.abs(velocityY) < SWIPE_THRESHOLD_VELOCITY) {
            return false;
        }


        switch (getSlope(e1.getX(), e1.getY(), e2.getX(), e2.getY())) {
            case TOP:
                result = true;
                Toast.makeText(mContext, "TOP SWIPE", Toast.LENGTH_SHORT).show();
                animateView(Dir.TOP);
                break;
            case DOWN:
                result = true;
                Toast.makeText(mContext, "DOWN SWIPE", Toast.LENGTH_SHORT).show();
                animateView(Dir.DOWN);
                break;
            default:
                break;
        }

        return result;

    }

    private enum Dir {LEFT, TOP, DOWN, RIGHT}

    private void animateView(Dir direction) {
        int to = 0;
        // TOP targets scroll position 0, and DOWN targets the view's maximum scroll amount.
        if (direction == Dir.DOWN) {
            to = mView.getMaxScrollAmount();
        }

        int startScroll = mView.getScrollY();

        // The three values run to the target and back to the start, so the view ends where it
        // began. The overshoot interpolator with tension 2 overshoots past the start before
        // settling, over 2000 ms.
        ObjectAnimator animator = ObjectAnimator.ofInt(mView, "scrollY", startScroll, to, startScroll);
        animator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {

            }

            public void onAnimationEnd(Animator animation) {

            }

            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.setInterpolator(new OvershootInterpolator(2f));
        animator.setDuration(2000);
        animator.start();
    }

    private Dir getSlope(float x1, float y1, float x2, float y2) {
        // y1 - y2 flips the screen's downward y axis, so upward motion gives a positive angle. For
        // example, a fling from (100,500) to (110,100) gives atan2(400,10) ≈ 88.6°, which is TOP.
        double angle = Math.toDegrees(Math.atan2(y1 - y2, x2 - x1));
        if (angle > 45 && angle <= 135)
            // top
            return Dir.TOP;
        // Boundary angles go to the first check that matches: exactly 135 is TOP, exactly -135 is
        // DOWN, and exactly 45 or -45 is RIGHT.
        if (angle >= 135 && angle <= 180 || angle < -135 && angle >= -180)
            // left
            return Dir.LEFT;
        if (angle < -45 && angle >= -135)
            // down
            return Dir.DOWN;
        if (angle >= -45 && angle <= 45)
            // right
            return Dir.RIGHT;
        return null;
    }
}
