/*
 * Plays FragmentGameScene through real touch, drag and click events and checks its rules. A bullet
 * dragged onto an empty chamber loads it. A spin locks the controls until the cylinder stops. Each
 * trigger pull either misses and scores, or fires on a loaded chamber and opens the result scene.
 * openGame runs before every test, so each test starts from a fresh, laid-out game. The private
 * chamber index is read and set by reflection to take chance out of the pulls.
 */
package com.mireza.russianrouletterevolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private MainSceneActivity activity;
    private FragmentGameScene game;
    /**
     * The trigger is the second child of bt_container; the first child is the scrolling cylinder
     * used in the spin test.
     */
    private View trigger;
    private TextView score;

    @Before
    public void openGame() {
        activity = Host.launch().get();
        game = Host.openGame(activity);
        ViewGroup container = activity.findViewById(R.id.bt_container);
        trigger = container.getChildAt(1);
        score = activity.findViewById(R.id.txt_score);
    }

    /**
     * Sends one drag event to a chamber, with the bullet as local state, as a drag started from
     * that bullet would carry it.
     */
    private static void drag(View chamber, int action, View bullet, boolean result) {
        chamber.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(bullet).setResult(result).build());
    }

    /**
     * A single ACTION_DOWN is enough to start the bullet's drag, and the bullet is expected to
     * hide at once.
     */
    private static void touch(View bullet) {
        long now = SystemClock.uptimeMillis();
        bullet.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    /**
     * Reads the private currCellIndex, which is the chamber the cylinder points at.
     */
    private int chamber() throws Exception {
        return Host.field(FragmentGameScene.class, "currCellIndex").getInt(game);
    }

    @Test
    public void bulletDroppedOnEmptyChamberLoadsIt() {
        ImageView bullet = game.mUnloadedBullets[0];
        ImageView chamber = game.mLoadedBullets[3];
        assertFalse(chamber.isClickable());

        touch(bullet);
        assertEquals(View.INVISIBLE, bullet.getVisibility());
        drag(chamber, DragEvent.ACTION_DRAG_ENTERED, bullet, false);
        // Hovering over an empty chamber dims it to alpha 100 as a drop hint, and a drop raises it
        // to full 255.
        assertEquals(100, chamber.getImageAlpha());
        drag(chamber, DragEvent.ACTION_DROP, bullet, true);

        assertTrue(activity.soundLoad.isPlaying());
        assertEquals(255, chamber.getImageAlpha());
        assertTrue(chamber.isClickable());
        assertEquals(View.INVISIBLE, bullet.getVisibility());
        assertFalse(bullet.isEnabled());
    }

    @Test
    public void spinningDisablesTheGameUntilTheCylinderStops() throws Exception {
        View list = ((ViewGroup) activity.findViewById(R.id.bt_container)).getChildAt(0);
        // The index is set to -1, which lies outside 0 to 6, so the range check after the spin
        // shows that a new chamber was chosen.
        Host.field(FragmentGameScene.class, "currCellIndex").setInt(game, -1);

        // A short, fast swipe: 60 px down from y 10, in 6 steps of 10 ms.
        Host.swipe(list, 40, 10, 60, 6, 10);
        assertTrue(activity.soundSpin.isPlaying());
        assertFalse(trigger.isEnabled());
        assertFalse(game.mUnloadedBullets[0].isEnabled());

        // Three seconds is taken as long enough for the cylinder to stop and for the controls to
        // come back.
        Host.wait(3000);
        assertFalse(activity.soundSpin.isPlaying());
        assertTrue(trigger.isEnabled());
        assertTrue(game.mUnloadedBullets[0].isEnabled());
        assertTrue(chamber() >= 0 && chamber() <= 6);
    }

    @Test
    public void triggerMissesOnAnEmptyChamberAndKillsOnALoadedOne() throws Exception {
        // No bullet has been dragged in, so chamber 2 misses, the score becomes 1 and the cylinder
        // moves on to 3.
        Host.pullAt(game, 2);
        assertTrue(activity.soundMissFire.isPlaying());
        assertEquals("1", score.getText().toString());
        assertNotNull(score.getAnimation());
        assertEquals(3, chamber());
        assertNull(activity.mResultScene.getView());

        // Chamber 0 is expected to fire even though no bullet was dragged into it.
        Host.pullAt(game, 0);
        // The 100 ms wait lets the posted switch to the result scene run.
        Host.wait(100);
        assertTrue(activity.soundShot.isPlaying());
        assertFalse(trigger.isEnabled());
        assertEquals(View.INVISIBLE, score.getVisibility());
        assertSame(activity.mResultScene, activity.getSupportFragmentManager().findFragmentByTag(activity.resultScene_TAG));
    }

    @Test
    public void everyMissScoresTheBulletsLoadedAndChamberSixWrapsToZero() throws Exception {
        // Loads chambers 1 and 2. Worked numbers: with chambers 0, 1 and 2 loaded, the miss at 5
        // adds 3 and the miss at 6 adds 3, giving 6. The cylinder then wraps from 6 to 0, which is
        // loaded, so the third pull fires.
        for (int i = 0; i < 2; i++) {
            touch(game.mUnloadedBullets[i]);
            drag(game.mLoadedBullets[1 + i], DragEvent.ACTION_DROP, game.mUnloadedBullets[i], true);
        }
        Host.pullAt(game, 5);
        trigger.performClick();
        assertEquals("6", score.getText().toString());
        assertEquals(0, chamber());

        trigger.performClick();
        assertTrue(activity.soundShot.isPlaying());
    }

    @Test
    public void failedDropPutsTheBulletBack() {
        // A drag that enters a chamber, leaves it, and ends with result false must undo everything
        // the touch and the hover changed.
        ImageView bullet = game.mUnloadedBullets[4];
        ImageView chamber = game.mLoadedBullets[5];
        touch(bullet);
        drag(chamber, DragEvent.ACTION_DRAG_ENTERED, bullet, false);
        drag(chamber, DragEvent.ACTION_DRAG_EXITED, bullet, false);
        drag(chamber, DragEvent.ACTION_DRAG_ENDED, bullet, false);

        assertEquals(View.VISIBLE, bullet.getVisibility());
        assertTrue(bullet.isEnabled());
        assertEquals(0, chamber.getImageAlpha());
        assertFalse(chamber.isClickable());
    }
}
