/*
 * Loads and shows AdMob ads for an activity: loadAd creates an interstitial and a banner and
 * starts loading both. It must run before the other methods. The pause, resume and destroy methods
 * pass activity lifecycle calls on to the banner. Showing the interstitial either displays the
 * loaded ad or starts a new load, and closing an ad requests the next one.
 */
package com.mireza.russianrouletterevolver;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Admob loader and listener
 */
public class AdmobLoader {

    private InterstitialAd mInterstitial;
    private AdView mAdView;

    /**
     * The context is cast to Activity, so it must be an activity whose layout holds an AdView with
     * ad_view_id. Returns this so calls can be chained.
     */
    public AdmobLoader loadAd(Context context, int ad_view_id) {
        //Load admob interstitial
        mInterstitial = new InterstitialAd(context);
        mInterstitial.setAdUnitId(context.getString(R.string.banner_id_interstitial));
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice("385633C23F8EBF698D9BC20B9B7B3B1E");
        final AdRequest adRequest = adRequestBuilder.build();

        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading on close means a later showInterstitial can find a loaded ad.
                // adRequest is final so this listener can reuse it.
                mInterstitial.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        mInterstitial.loadAd(adRequest);
        //Load admob banner
        mAdView = ((Activity) context).findViewById(ad_view_id);
        AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();
        adRequestBannerBuilder.addTestDevice("385633C23F8EBF698D9BC20B9B7B3B1E");
        mAdView.loadAd(adRequestBannerBuilder.build());
        return this;
    }

    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    public void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    public void showInterstitialDelayed(int delay) {
        // The Handler is bound to the calling thread's looper, and delay is in milliseconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showInterstitial();
            }
        }, delay);
    }

    public void showInterstitial() {
        if (mInterstitial != null && mInterstitial.isLoaded()) {
            mInterstitial.show();
        } else if (mInterstitial != null) {
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            adRequestBuilder.addTestDevice("385633C23F8EBF698D9BC20B9B7B3B1E");
            mInterstitial.loadAd(adRequestBuilder.build());
        }
    }
}
