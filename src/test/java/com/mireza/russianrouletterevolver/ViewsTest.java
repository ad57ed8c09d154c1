/*
 * Tests four parts on their own inside a launched MainSceneActivity. These are BarabanScrollView's
 * texture column, the spin handling of its touch listener, SwipeGestureDetector's response to
 * vertical flings, and ScreenShotTaker's bitmaps with and without chosen children.
 */
package com.mireza.russianrouletterevolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * Adds a 200 px tall cylinder under root_view and runs the looper for 100 ms, so it is laid
     * out before use.
     */
    private static BarabanScrollView attachBaraban(MainSceneActivity activity) {
        BarabanScrollView baraban = new BarabanScrollView(activity);
        ((ViewGroup) activity.findViewById(R.id.root_view)).addView(baraban, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        Host.wait(100);
        return baraban;
    }

    @Test
    public void barabanFillsWithTexturesAndItsTouchListenerReportsFastSpinsOnce() {
        MainSceneActivity activity = Host.launch().get();
        BarabanScrollView baraban = attachBaraban(activity);
        List<ScrollView> stopped = new ArrayList<>();
        // stopped::add records each callback the listener makes when a spin ends.
        baraban.setOnTouchListener(new BarabanScrollView.BarabanOnTouchListener(activity, baraban, activity.getGameScene(), stopped::add));
        LinearLayout column = (LinearLayout) baraban.getChildAt(0);
        // The column starts with 99999 textures and is scrolled to the top of child 50000, near
        // the middle, so it can roll either way.
        assertEquals(99999, column.getChildCount());
        assertEquals(column.getChildAt(50000).getTop(), baraban.getScrollY());

        // A fast swipe moves 120 px up in 4 steps of 10 ms, about 3 px per ms. It starts a spin
        // with sound that ends within 3 s and reports once.
        Host.swipe(baraban, 100, 150, -120, 4, 10);
        assertTrue(activity.soundSpin.isPlaying());
        Host.wait(3000);
        assertFalse(activity.soundSpin.isPlaying());
        assertEquals(List.of(baraban), stopped);
        // A tap with no movement must not report again.
        Host.swipe(baraban, 100, 150, 0, 0, 10);
        Host.wait(300);
        assertEquals(1, stopped.size());

        // A slow swipe moves 40 px over 800 ms, 0.05 px per ms, and starts no spin.
        Host.swipe(baraban, 100, 150, -40, 8, 100);
        Host.wait(3000);
        assertFalse(activity.soundSpin.isPlaying());
        assertEquals(1, stopped.size());

        // startAddingTextures adds one texture within 100 ms. A second start, followed at once by
        // stop, adds none.
        baraban.startAddingTextures();
        Host.wait(100);
        assertEquals(100000, column.getChildCount());
        baraban.startAddingTextures();
        baraban.stopAddingTextures();
        Host.wait(200);
        assertEquals(100000, column.getChildCount());
    }

    @Test
    public void fastVerticalFlingsToastAndBounceTheBaraban() {
        MainSceneActivity activity = Host.launch().get();
        BarabanScrollView baraban = attachBaraban(activity);
        GestureDetector detector = new GestureDetector(activity, new SwipeGestureDetector(activity, baraban));
        // The listener feeds every event to the detector and always claims the event.
        baraban.setOnTouchListener((v, event) -> detector.onTouchEvent(event) || true);
        int start = baraban.getScrollY();

        // This slow swipe is below fling speed, so no toast appears.
        Host.swipe(baraban, 100, 150, -40, 8, 100);
        assertEquals(0, ShadowToast.shownToastCount());

        ShadowChoreographer.setPaused(true);
        // A 150 px upward swipe in 30 ms flings. The scroll moves away and returns to its start
        // within about 4 s.
        Host.swipe(baraban, 100, 150, -150, 3, 10);
        assertEquals("TOP SWIPE", ShadowToast.getTextOfLatestToast());
        Host.wait(1000);
        assertNotEquals(start, baraban.getScrollY());
        Host.wait(3000);
        assertEquals(start, baraban.getScrollY());

        // A fast downward swipe toasts DOWN SWIPE.
        Host.swipe(baraban, 100, 50, 150, 3, 10);
        assertEquals("DOWN SWIPE", ShadowToast.getTextOfLatestToast());

        SwipeGestureDetector swipes = new SwipeGestureDetector(activity, baraban);
        MotionEvent from = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
        // Called directly, a diagonal fling returns false. So does a horizontal move, even with a
        // vertical velocity of 5000, so the decision depends on the distance moved and not only on
        // velocity.
        assertFalse(swipes.onFling(from, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 200, 0), 5000, 5000));
        assertFalse(swipes.onFling(from, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 100, 0), -5000, 5000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenShotsHaveTheViewsSizeAndLeaveListedChildrenOut() {
        MainSceneActivity activity = Host.launch().get();
        ScreenShotTaker taker = new ScreenShotTaker();
        FrameLayout view = new FrameLayout(activity);
        view.setBackgroundColor(Color.WHITE);
        ImageView child = new ImageView(activity);
        child.setId(View.generateViewId());
        child.setImageDrawable(new ColorDrawable(Color.RED));
        view.addView(child, new FrameLayout.LayoutParams(50, 50));
        // Both null and an unmeasured, zero-sized view give null.
        assertNull(taker.takeViewScreenShot(null));
        assertNull(taker.takeViewScreenShot(view));

        // After a 200 by 100 layout, the shot matches the view's size, and the 50 px red child
        // covers pixel (10, 10).
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 100);
        Bitmap whole = taker.takeViewScreenShot(view);
        assertEquals(200, whole.getWidth());
        assertEquals(100, whole.getHeight());
        assertEquals(Color.RED, whole.getPixel(10, 10));

        // Leaving the child out by id shows the white background at that pixel, and the child can
        // draw again afterwards.
        Bitmap without = taker.takeScreenShotWithoutElements(view, new Integer[]{child.getId()});
        assertEquals(Color.WHITE, without.getPixel(10, 10));
        assertFalse(child.willNotDraw());
        // The extra width and height arguments scale the result to 40 by 20.
        Bitmap scaled = taker.takeScreenShotWithoutElements(view, new Integer[]{child.getId()}, 40, 20);
        assertEquals(40, scaled.getWidth());
        assertEquals(20, scaled.getHeight());
    }
}
