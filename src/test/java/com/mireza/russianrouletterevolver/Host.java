package com.mireza.russianrouletterevolver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

/** Starts MainSceneActivity as the Android host does, with the four sounds playable, and plays it. */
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

    /** Plays from the start scene through the tutorial's three pages into a laid-out game. */
    static FragmentGameScene openGame(MainSceneActivity activity) {
        activity.findViewById(R.id.bt_play).performClick();
        wait(500);
        for (int page = 0; page < 3; page++) {
            activity.mTutorialScene.getView().performClick();
            wait(500);
        }
        return activity.mGameScene;
    }

    /** A finger that goes down at x, y, moves by dy in steps of stepMillis, then lifts. */
    static void swipe(View view, float x, float y, float dy, int steps, int stepMillis) {
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * stepMillis, MotionEvent.ACTION_MOVE, x, y + dy * i / steps, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + steps * stepMillis, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Reads or sets a private field that the game keeps to itself, such as its random chamber. */
    static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Points the cylinder at a chamber and pulls the trigger, as a user would after a spin. */
    static void pullAt(FragmentGameScene game, int chamber) throws ReflectiveOperationException {
        field(FragmentGameScene.class, "currCellIndex").setInt(game, chamber);
        ((ViewGroup) game.getView().findViewById(R.id.bt_container)).getChildAt(1).performClick();
    }
}
