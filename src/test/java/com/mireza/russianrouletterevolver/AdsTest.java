/*
 * Checks, through log lines, how MainSceneActivity drives its ads. The banner's calls must follow
 * the activity lifecycle. Repeated showAd calls must show the interstitial and the WazzAdvertising
 * ads on a fixed schedule, not on every call.
 */
package com.mireza.russianrouletterevolver;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Keeps only the first word of each message logged under the tag, so the assertions compare
     * call names and ignore anything after them.
     */
    private static List<String> logged(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg.split(" ")[0]).collect(Collectors.toList());
    }

    @Test
    public void bannerFollowsTheActivityAndShowAdKeepsItsSchedule() {
        ActivityController<MainSceneActivity> controller = Host.launch();
        MainSceneActivity activity = controller.get();
        controller.pause().resume();

        // Three calls are made with no looper run between them, and only the first one shows; the
        // later entries are reloads.
        activity.showAd();
        activity.showAd();
        activity.showAd();
        assertEquals(List.of("loadAd", "show", "loadAd", "loadAd"), logged("InterstitialAd"));
        Host.wait(0);
        // Calls four to nine, each followed by a looper run, add one more interstitial show and
        // the two WazzAdvertising shows recorded below.
        for (int call = 3; call < 9; call++) {
            activity.showAd();
            Host.wait(0);
        }
        assertEquals(List.of("loadAd", "show", "loadAd", "loadAd", "show", "loadAd"), logged("InterstitialAd"));
        assertEquals(List.of("loadAd", "showAd", "loadAd", "showAd", "loadAd"), logged("WazzAdvertising"));

        controller.pause().stop().destroy();
        // The extra pause and resume pair comes from the pause().resume() at the start, and
        // destroy appears once on teardown.
        assertEquals(List.of("loadAd", "resume", "pause", "resume", "pause", "destroy"), logged("AdView"));
    }
}
