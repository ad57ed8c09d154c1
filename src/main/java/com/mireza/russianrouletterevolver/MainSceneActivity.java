/*
 * Hosts the game's four fragment scenes in one fullscreen activity and swaps them with
 * fade-animated transactions. The start scene is added once and kept. The tutorial and game scenes
 * are added over it on the back stack, and the result scene is layered on top without a back-stack
 * entry. The activity also owns four preloaded MediaPlayer sounds that callers trigger by raw
 * resource id, and two ad sources whose display is paced by countGames in showAd. A granted
 * REQUEST_WRITE permission routes back into the Share helper through resultRequest, which reads
 * the static shareBitmap and shareText, so these must hold the content before the request is made.
 */
package com.mireza.russianrouletterevolver;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import org.wazzapps.sdk.WazzAdvertising;
import org.wazzapps.sdk.WazzTrackedActivity;

public class MainSceneActivity extends AppCompatActivity implements WazzTrackedActivity {
    public FragmentStartScene mStartScene;
    public FragmentTutorialScene mTutorialScene;
    public FragmentGameScene mGameScene;
    public FragmentResultScene mResultScene;

    /**
     * Set by showStartScene and cleared by showGameScene, which only acts while it is true, so a
     * second game start without returning to the start scene does nothing. onBackPressed uses it
     * to decide whether to reset to the start scene.
     */
    public boolean isStartSceneOnTop;

    public final String startScene_TAG = "mStartScene";
    public final String tutorialScene_TAG = "mTutorialScene";
    public final String gameScene_TAG = "mGameScene";
    public final String resultScene_TAG = "mResultScene";

    public View mRootView;
    public AdmobLoader mAdLoader;
    private WazzAdvertising wazzAdvertising;
    public Share mSharer;
    /**
     * Set in onDestroy and exposed through isActivityDestroyed.
     */
    public boolean isDestroyed;

    /**
     * Counts showAd calls; its value picks which ad source, if any, is shown.
     */
    private int countGames = 0;

    public MediaPlayer soundLoad;
    public MediaPlayer soundMissFire;
    public MediaPlayer soundShot;
    public MediaPlayer soundSpin;

    /**
     * Static so the share content survives until the permission callback, where resultRequest
     * reads it.
     */
    public static Bitmap shareBitmap;
    public static String shareText;

    /**
     * Request code matched in both onRequestPermissionsResult and resultRequest.
     */
    public final int REQUEST_WRITE = 2;

    public FragmentGameScene getGameScene(){
        return mGameScene;
    }

    public Share getSharer() {
        return mSharer;
    }

    public View getRootView() {
        return mRootView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and fullscreen flag are set before super.onCreate and setContentView,
        // because window features must be requested before content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_scene);

        mSharer = new Share(this);

        mAdLoader = new AdmobLoader();
        // loadAd returns the loader instance that is kept, so later showInterstitial and lifecycle
        // calls go to the returned object.
        mAdLoader = mAdLoader.loadAd(this, R.id.down_banner);
        wazzAdvertising = new WazzAdvertising(this);
        wazzAdvertising.loadAd();

        mStartScene = new FragmentStartScene();
        // The start scene is created directly, while the other three come from their getInstance
        // factories with this activity.
        mTutorialScene = FragmentTutorialScene.getInstance(this);
        mGameScene = FragmentGameScene.getInstance(this);
        mResultScene = FragmentResultScene.getInstance(this);

        mRootView = findViewById(R.id.root_layout);

        // Sounds are created before the first scene is shown, so playSound can be called as soon
        // as fragments start.
        initSounds();

        showStartScene();
    }

    public void showAd() {

        // Trace by count: 0 and 2 show the interstitial (the 0 case passes the modulo-4 test but
        // fails countGames > 1, so it falls to the else); 1 and 3 show nothing; 4 and 8 show the
        // other ad only if it is ready, otherwise nothing; 6 shows the interstitial again.
        if (countGames % 4 == 0 && countGames > 1) {
            if (wazzAdvertising.isAdReady()) {
                wazzAdvertising.showAd();
            }
        } else {
            if (countGames % 2 == 0) {
                mAdLoader.showInterstitial();
            }
        }

        // The counter advances on every call, even when no ad was shown.
        countGames++;
    }

    public boolean isActivityDestroyed() {
        return isDestroyed;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        // The sounds are released here, so playSound must not be called after destruction.
        releaseSounds();
        mAdLoader.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAdLoader.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdLoader.onResume();
    }

    private void initSounds() {
        soundLoad = MediaPlayer.create(this, R.raw.load);
        soundMissFire = MediaPlayer.create(this, R.raw.missfire);
        soundShot = MediaPlayer.create(this, R.raw.shot);
        soundSpin = MediaPlayer.create(this, R.raw.spin);
    }

    private void releaseSounds() {
        soundLoad.release();
        soundMissFire.release();
        soundShot.release();
        soundSpin.release();
    }

    /**
     * Maps one of the four raw ids to its preloaded player and plays it from the start.
     */
    public void playSound(int sound) {
        MediaPlayer nowPlySound = null;

        switch (sound){
            case (R.raw.load): nowPlySound = soundLoad; break;
            case (R.raw.missfire): nowPlySound = soundMissFire; break;
            case (R.raw.shot): nowPlySound = soundShot; break;
            case (R.raw.spin): nowPlySound = soundSpin; break;
        }

        // A sound that is still playing is paused and rewound before start, so a rapid repeat
        // restarts it instead of being ignored.
        if (nowPlySound.isPlaying()){
            nowPlySound.pause();
            nowPlySound.seekTo(0);
            nowPlySound.start();
        }else{
            nowPlySound.start();
        }
    }

    /**
     * Stops and rewinds a sound only if it is playing; a stopped sound is left as it is.
     */
    public void pauseAndResetSound(int sound) {
        MediaPlayer nowPlySound = null;

        switch (sound){
            case (R.raw.load): nowPlySound = soundLoad; break;
            case (R.raw.missfire): nowPlySound = soundMissFire; break;
            case (R.raw.shot): nowPlySound = soundShot; break;
            case (R.raw.spin): nowPlySound = soundSpin; break;
        }

        if (nowPlySound.isPlaying()){
            nowPlySound.pause();
            nowPlySound.seekTo(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Share helper sees every result first; only when it returns 1 does the result also go
        // to the superclass.
        int res = mSharer.activityResultVK(requestCode, resultCode, data);
        if (res == 1) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void showStartScene(){
        isStartSceneOnTop = true;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out);

        // Other scenes only hide the start scene, so it may still be added; adding it again with
        // the same tag would duplicate it.
        if (!mStartScene.isAdded()) {
            transaction.add(R.id.start_screen, mStartScene, startScene_TAG);
        }

        transaction.remove(mResultScene);
        transaction.remove(mGameScene);
        transaction.remove(mTutorialScene);

        transaction.commit();

        // With a zero count no ad is checked on the first show. After that, each return to the
        // start scene takes part in the showAd pacing.
        if(countGames > 0){
            showAd();
        }
    }

    public void showTutorialScene() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out);

        // Hiding rather than removing keeps the start scene's state, and the "ts" back-stack entry
        // lets back pop the tutorial and reveal the start scene.
        transaction.hide(mStartScene).add(R.id.root_view, mTutorialScene, tutorialScene_TAG).addToBackStack("ts");

        transaction.commit();
    }

    public void showGameScene() {
        if (isStartSceneOnTop) {
            isStartSceneOnTop = false;

            // The listener is registered before the transaction, so initDynamicViews runs once,
            // after the game scene's views have been laid out and have real sizes.
            final ViewGroup layout = findViewById(R.id.root_view);
            ViewTreeObserver vto = layout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener exists from API 16; older devices use the
                    // deprecated removeGlobalOnLayoutListener. Removing it on the first callback
                    // stops reinitialisation on every later layout pass.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    mGameScene.initDynamicViews();
                }
            });

            // Popping the tutorial's entry removes it and keeps no stale entry on the back stack.
            getSupportFragmentManager().popBackStack();

            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                            android.R.anim.fade_in, android.R.anim.fade_out)
                    .hide(mStartScene)
                    .add(R.id.root_view, mGameScene, gameScene_TAG)
                    .addToBackStack("gs")
                    .commit();

            // This always counts toward ad pacing, so the very first game start (count 0) shows
            // the interstitial.
            showAd();
        }
    }

    public void showResultScene(int score) {
        // The score is set before the fragment is added, so it is available when the result view
        // is built. With no back-stack entry, the result scene stays until showStartScene removes
        // it.
        mResultScene.setScore(score);

        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                        android.R.anim.fade_in, android.R.anim.fade_out)
                .add(R.id.root_view, mResultScene, resultScene_TAG)
                .commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed so it has no effect.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void onBackPressed() {
        // From a game, the scene is reset to start and a spinning sound is rewound before super
        // pops the back stack. From the tutorial the flag is still true, so only super runs and
        // pops the "ts" entry.
        if (!isStartSceneOnTop) {
            showStartScene();
            pauseAndResetSound(R.raw.spin);
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public String getActivityName() {
        // Fixed name reported through the tracked-activity interface.
        return "MainActivity";
    }

    /**
     * Only the first permission in the array is checked. If it is granted, the method returns
     * true. Otherwise it starts the request and returns false, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public boolean requestPermission(String[] permission, int requestCode) {
        boolean permissionGranted = false;
        if (ActivityCompat.checkSelfPermission(this,
                permission[0]) == PackageManager.PERMISSION_GRANTED) {
            permissionGranted = true;
        } else {
            ActivityCompat.requestPermissions(this, permission, requestCode);
        }

        return permissionGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE: {
                // An empty grantResults array means the request was interrupted, which is treated
                // like a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    resultRequest(requestCode);
                    Toast.makeText(this, R.string.permission_granted, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.permission_notgranted, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public void resultRequest(int requestCode) {
        switch (requestCode) {
            case REQUEST_WRITE: {
                // Runs the Share helper in "save" mode with the static bitmap and text captured
                // before the request.
                mSharer.shareButtons(shareBitmap, "save", shareText);
                break;
            }
        }
    }
}
