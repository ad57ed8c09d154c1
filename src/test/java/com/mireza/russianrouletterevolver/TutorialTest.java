/*
 * Checks moving among the start, tutorial and game scenes. Play opens the tutorial over a hidden
 * start scene, and each tap steps the tutorial's pages. The third tap opens the game only once.
 * Back then walks from the game to the start scene and finally closes the activity.
 */
package com.mireza.russianrouletterevolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    private MainSceneActivity activity;

    @Before
    public void start() {
        activity = Host.launch().get();
    }

    @Test
    public void playOpensTheTutorialOverTheStartSceneAndBackReturns() {
        activity.findViewById(R.id.bt_play).performClick();
        // Each 500 ms wait lets the posted fragment transaction run before the checks.
        Host.wait(500);
        assertTrue(activity.mTutorialScene.getView().isShown());
        assertTrue(activity.mStartScene.isHidden());

        // Back from the tutorial returns to the start scene without finishing the activity.
        activity.onBackPressed();
        Host.wait(500);
        assertFalse(activity.mTutorialScene.isAdded());
        assertTrue(activity.findViewById(R.id.bt_play).isShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void eachTapShowsTheNextPageAndTheThirdStartsTheGameOnce() {
        activity.findViewById(R.id.bt_play).performClick();
        Host.wait(500);
        ViewFlipper flipper = (ViewFlipper) activity.mTutorialScene.getView();
        // Pages 1 and 2 show after the first two taps, and the game's view is not created yet.
        for (int page = 1; page < 3; page++) {
            flipper.performClick();
            Host.wait(500);
            assertEquals(page, flipper.getDisplayedChild());
            assertNull(activity.mGameScene.getView());
        }
        // Two quick taps on the last page must still add one game scene, so the back stack holds a
        // single entry.
        flipper.performClick();
        flipper.performClick();
        Host.wait(500);

        assertTrue(activity.mGameScene.getView().isShown());
        assertFalse(activity.mTutorialScene.isAdded());
        assertSame(activity.mGameScene, activity.getSupportFragmentManager().findFragmentByTag(activity.gameScene_TAG));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void backFromTheGameReturnsToStartMenuDoesNothingBackOnStartLeaves() {
        Host.openGame(activity);
        // The spin sound is started so the test can check that leaving the game stops it.
        activity.playSound(R.raw.spin);
        // The menu key is consumed and leaves the game in place.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertTrue(activity.mGameScene.isAdded());

        activity.onBackPressed();
        Host.wait(500);
        assertFalse(activity.mGameScene.isAdded());
        assertTrue(activity.findViewById(R.id.bt_play).isShown());
        assertFalse(activity.soundSpin.isPlaying());
        assertFalse(activity.isFinishing());

        // A second back, now on the start scene, finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
