/*
 * Checks the state right after launch: a full-screen window and the start fragment in start_screen
 * with its play button showing. It also checks for a visible banner whose first logged call is
 * loadAd, and that all four sounds were created.
 */
package com.mireza.russianrouletterevolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheStartSceneWithBannerAndSounds() {
        MainSceneActivity activity = Host.launch().get();

        // FLAG_FULLSCREEN is tested as a single bit, since other window flags may be set at the
        // same time.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertSame(activity.mStartScene, activity.getSupportFragmentManager().findFragmentById(R.id.start_screen));
        View play = activity.findViewById(R.id.bt_play);
        assertTrue(play.isShown());
        assertTrue(activity.findViewById(R.id.down_banner) instanceof AdView);
        assertTrue(activity.findViewById(R.id.down_banner).isShown());
        // AdView logs each of its calls under the tag AdView, so the first entry is the banner's
        // first call.
        assertEquals("loadAd", ShadowLog.getLogsForTag("AdView").get(0).msg);
        assertNotNull(activity.soundLoad);
        assertNotNull(activity.soundMissFire);
        assertNotNull(activity.soundShot);
        assertNotNull(activity.soundSpin);
    }
}
