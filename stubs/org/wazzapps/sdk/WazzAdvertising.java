// Stand-in for the Wazz SDK's WazzAdvertising. It makes no network call: a load completes on the
// main thread's next turn; a shown ad is used up and the next one is loaded. Each step is logged
// under the tag "WazzAdvertising".
package org.wazzapps.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class WazzAdvertising {
    private static final String TAG = "WazzAdvertising";

    private final Activity activity;
    private boolean ready;

    public WazzAdvertising(Activity activity) {
        this.activity = activity;
    }

    public void loadAd() {
        Log.i(TAG, "loadAd");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd() {
        if (ready) {
            ready = false;
            Log.i(TAG, "showAd for " + ((WazzTrackedActivity) activity).getActivityName());
            loadAd();
        }
    }
}
