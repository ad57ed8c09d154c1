/*
 * Plays one round to death with score 1, then checks what follows. This covers the blood frames,
 * the delayed score panel and ad, and the panel surviving a trip to the background. It also covers
 * replay from the start scene and the save and share buttons, with their permission, text and
 * target apps. Each test rebuilds the activity and the round in the setup.
 */
package com.mireza.russianrouletterevolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {
    private ActivityController<MainSceneActivity> controller;
    private MainSceneActivity activity;

    /**
     * The pull at chamber 1 misses and scores 1; the pull at chamber 0 then fires and starts the
     * result scene.
     */
    @Before
    public void playToDeathWithScoreOne() throws Exception {
        controller = Host.launch();
        activity = controller.get();
        FragmentGameScene game = Host.openGame(activity);
        Host.pullAt(game, 1);
        Host.pullAt(game, 0);
    }

    /**
     * score_txt belongs to the score panel, so it is null until that panel is shown.
     */
    private String shownScore() {
        return ((TextView) activity.findViewById(R.id.score_txt)).getText().toString();
    }

    @Test
    public void bloodAppearsThenTheScorePanelAndAnAd() throws Exception {
        // With the choreographer paused, the test checks that the blood frames still step forward
        // on the looper clock alone.
        ShadowChoreographer.setPaused(true);
        Host.wait(0);
        // The blood frames appear one at a time, 200 ms apart, and the score panel is still absent
        // after 400 ms.
        View blood = activity.mResultScene.getView();
        assertTrue(blood.findViewById(R.id.img_blood1).isShown());
        assertFalse(blood.findViewById(R.id.img_blood2).isShown());
        Host.wait(200);
        assertTrue(blood.findViewById(R.id.img_blood2).isShown());
        assertFalse(blood.findViewById(R.id.img_blood3).isShown());
        Host.wait(200);
        assertTrue(blood.findViewById(R.id.img_blood3).isShown());
        assertNull(activity.findViewById(R.id.score_txt));

        // By 2000 ms in total the panel shows the round's score of 1.
        Host.wait(1600);
        assertEquals("1", shownScore());
        // After one finished round, the private countGames is expected to be 2.
        assertEquals(2, Host.field(MainSceneActivity.class, "countGames").getInt(activity));
    }

    @Test
    public void scorePanelStillComesWhenTheAppGoesToTheBackgroundFirst() {
        Host.wait(1000);
        // State is saved before stop, so any fragment change made while stopped would come after
        // saving. The panel, due during the 1500 ms spent stopped, must still show after the
        // restart.
        controller.pause().saveInstanceState(new Bundle()).stop();
        Host.wait(1500);
        controller.restart().resume();
        assertEquals("1", shownScore());
    }

    @Test
    public void playAgainStartsASecondRoundFromZeroToItsOwnResult() throws Exception {
        Host.wait(2500);
        // The spin sound is started first so the test can check that reset stops it.
        activity.playSound(R.raw.spin);
        // Reset must go back to the start scene and remove the result scene.
        activity.findViewById(R.id.but_reset).performClick();
        Host.wait(500);
        assertTrue(activity.findViewById(R.id.bt_play).isShown());
        assertFalse(activity.mResultScene.isAdded());
        assertFalse(activity.soundSpin.isPlaying());

        FragmentGameScene game = Host.openGame(activity);
        assertEquals("0", ((TextView) activity.findViewById(R.id.txt_score)).getText().toString());
        // Worked numbers: with one loaded chamber, the misses at 5 and 6 score 1 each, giving 2,
        // and the shot at 0 ends the round.
        Host.pullAt(game, 5);
        Host.pullAt(game, 6);
        Host.pullAt(game, 0);
        Host.wait(2500);
        assertEquals("2", shownScore());
        // Across the two rounds, the expected counts are two interstitial shows and one
        // WazzAdvertising show.
        assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").stream().filter(log -> log.msg.startsWith("show")).count());
        assertEquals(1, ShadowLog.getLogsForTag("WazzAdvertising").stream().filter(log -> log.msg.startsWith("show")).count());
    }

    @Test
    public void saveAsksForWritePermissionAndSavesOnlyWhenGranted() {
        Host.wait(2500);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Save must request WRITE_EXTERNAL_STORAGE under REQUEST_WRITE and write nothing until the
        // answer comes back.
        activity.findViewById(R.id.but_save).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(activity.REQUEST_WRITE, request.requestCode);
        assertEquals(write[0], request.requestedPermissions[0]);
        // A denial shows permission_notgranted and leaves the pictures folder missing or empty.
        activity.onRequestPermissionsResult(activity.REQUEST_WRITE, write, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_notgranted), ShadowToast.getTextOfLatestToast());
        assertFalse(pictures.exists() && pictures.list().length > 0);

        // A grant saves one non-empty PNG of the 720 by 720 share bitmap. The saved-path toast
        // shows first and permission_granted shows last.
        activity.onRequestPermissionsResult(activity.REQUEST_WRITE, write, new int[]{PackageManager.PERMISSION_GRANTED});
        File[] saved = pictures.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png") && saved[0].length() > 0);
        assertEquals(720, MainSceneActivity.shareBitmap.getWidth());
        assertEquals(720, MainSceneActivity.shareBitmap.getHeight());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.picture_saved, saved[0].getAbsolutePath())));
        assertEquals(activity.getString(R.string.permission_granted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareButtonsSendThePictureWithTheScoreText() throws Exception {
        Host.wait(2500);
        // The expected text is share_string with * replaced by the score 1 and $ replaced by
        // share_url.
        String text = activity.getString(R.string.share_string).replace("*", "1").replace("$", activity.getString(R.string.share_url));
        ShadowActivity shadow = shadowOf(activity);
        // but_tw and but_othere both start a chooser that wraps an ACTION_SEND carrying the text
        // and a picture Uri.
        for (int button : new int[]{R.id.but_tw, R.id.but_othere}) {
            activity.findViewById(button).performClick();
            Intent chooser = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
            assertNotNull(send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
        }

        // With no app installed for the package, nothing starts and the app_not_installed toast
        // names Instagram.
        activity.findViewById(R.id.but_insta).performClick();
        assertNull(shadow.getNextStartedActivity());
        assertEquals(activity.getString(R.string.app_not_installed, "Instagram"), ShadowToast.getTextOfLatestToast());

        install("com.instagram.android");
        install("com.vkontakte.android");
        activity.findViewById(R.id.but_insta).performClick();
        assertEquals("com.instagram.android", shadow.getNextStartedActivity().getPackage());
        // VK starts for a result. activityResultVK returns 0 for that request code and 1 for any
        // other, such as REQUEST_WRITE.
        activity.findViewById(R.id.but_vk).performClick();
        ShadowActivity.IntentForResult vk = shadow.getNextStartedActivityForResult();
        assertEquals("com.vkontakte.android", vk.intent.getPackage());
        assertEquals(text, vk.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(0, activity.getSharer().activityResultVK(vk.requestCode, Activity.RESULT_OK, null));
        assertEquals(1, activity.getSharer().activityResultVK(activity.REQUEST_WRITE, Activity.RESULT_OK, null));
    }

    /**
     * Makes the shadow package manager report an activity in appPackage that accepts ACTION_SEND
     * with an image type. Share's image/png intents then resolve and are started.
     */
    private void install(String appPackage) throws Exception {
        ComponentName app = new ComponentName(appPackage, appPackage + ".Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
    }
}
