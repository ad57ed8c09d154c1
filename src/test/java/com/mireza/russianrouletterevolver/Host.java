package com.mireza.russianrouletterevolver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** Starts MainSceneActivity as the Android host does, with the four sounds playable. */
final class Host {
    private Host() {
    }

    static ActivityController<MainSceneActivity> launch() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return Robolectric.buildActivity(MainSceneActivity.class).setup();
    }

    /** Lets the main thread run what is due within the given time. */
    static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
