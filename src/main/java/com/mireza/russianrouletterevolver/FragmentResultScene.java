/*
 * Shows the end-of-game screen: blood images appear at 200 and 400 ms, and after 2000 ms a nested
 * score panel is added and the host shows an ad. The score must be given through setScore before
 * the view is created, because it is copied into the panel when the delay is scheduled. The panel
 * shows the score and wires reset, save and share buttons, which render an offscreen share image
 * and pass it with text built from a template.
 */
package com.mireza.russianrouletterevolver;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FragmentResultScene extends Fragment {
    /**
     * Tag under which the score panel is added to the child fragment manager.
     */
    public static final String FRAGMENT_SCORE_TAG = "FragmentScore";
    public static final String scoreTAG = "Score";

    private MainSceneActivity mActivity;

    private int mCurrentScore;
    private ScoreFragment mScoreFragment;

    /**
     * Factory; the delayed panel step relies on the activity stored here.
     */
    public static FragmentResultScene getInstance(MainSceneActivity activity){
        FragmentResultScene f = new FragmentResultScene();
        f.mActivity = activity;
        return f;
    }

    public void setScore(int score){
        mCurrentScore = score;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_end_blood, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // All three delays count from view creation, so the blood appears before the score panel.
        showScoreFragmentDelayed(2000);
        changeBloodVisibility(R.id.img_blood2, View.VISIBLE, 200);
        changeBloodVisibility(R.id.img_blood3, View.VISIBLE, 400);
    }

    /**
     * Runs after the delay; it does nothing if the view was destroyed in the meantime or lacks the
     * id.
     */
    private void changeBloodVisibility(final int viewId, final int visibility, int delay){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                View root = getView();
                if (root != null) {
                    View blood = root.findViewById(viewId);
                    if (blood != null) blood.setVisibility(visibility);
                }
            }
        }, delay);
    }

    /**
     * The score is copied now rather than when the panel is shown, so a later setScore does not
     * reach a panel that already exists.
     */
    private void showScoreFragmentDelayed(int delay){
        mScoreFragment = getScoreFragment();
        mScoreFragment.mScore = mCurrentScore;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The panel is added only while the fragment and activity are alive, also when the
                // app went to the background and saved its state first. The ad is shown either way.
                if (!isRemoving() && !isDetached() && !mActivity.isActivityDestroyed())
                        getChildFragmentManager().beginTransaction().add(R.id.blood_root, mScoreFragment, FRAGMENT_SCORE_TAG).commitAllowingStateLoss();

                mActivity.showAd();
            }
        }, delay);
    }

    /**
     * Reuses the panel if one was already created.
     */
    private ScoreFragment getScoreFragment(){
        return mScoreFragment == null ? new ScoreFragment() : mScoreFragment;
    }

    /**
     * Static, with a public no-argument constructor, so the framework can re-create it; the parent
     * sets mScore before adding it.
     */
    public static class ScoreFragment extends Fragment{

        public ScoreFragment() {
        }

        public int mScore;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_end_score, container, false);
            TextView score = v.findViewById(R.id.score_txt);
            score.setText(Integer.toString(mScore));
            initButtons(v);
            return v;
        }

        /**
         * In the template, every '*' becomes the score and every '$' becomes the share_url string;
         * for example, with a score of 12, '*' turns into '12'.
         */
        private void initButtons(View v){
            final Share sharer = getMainSceneActivity().getSharer();
            final String url = getString(R.string.share_url);
            final String shareText = getString(R.string.share_string)
                    .replace("*", "" + mScore)
                    .replace("$", url);

            v.findViewById(R.id.but_reset).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

            // Stores the text and a new image in static activity fields, then asks for write
            // permission; when requestPermission returns true, the write request result is handled
            // at once.
            v.findViewById(R.id.but_save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainSceneActivity.shareText = shareText;
                    MainSceneActivity.shareBitmap = takeScreenShot();
                    if (getMainSceneActivity().requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, getMainSceneActivity().REQUEST_WRITE)) getMainSceneActivity().resultRequest(getMainSceneActivity().REQUEST_WRITE);
                }
            });

            // Each share button renders a new image and passes its own key string; this button and
            // the last one pass the same key.
            v.findViewById(R.id.but_tw).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharer.shareButtons(takeScreenShot(), "share", shareText);
                }
            });

            v.findViewById(R.id.but_insta).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharer.shareButtons(takeScreenShot(), "in", shareText);
                }
            });

            v.findViewById(R.id.but_vk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharer.shareButtons(takeScreenShot(), "vk", shareText);
                }
            });

            v.findViewById(R.id.but_othere).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharer.shareButtons(takeScreenShot(), "share", shareText);
                }
            });
        }

        /**
         * Renders share_layout offscreen: the fragment view serves only for layout params, and the
         * layout is measured unconstrained and laid out at a fixed 720 by 720 pixels. The score is
         * set before ScreenShotTaker captures it.
         */
        public Bitmap takeScreenShot(){
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View v = inflater.inflate(R.layout.share_layout, (ViewGroup) getView(), false);
            v.measure(0, 0);
            v.layout(0, 0, 720, 720);
            ((TextView) v.findViewById(R.id.share_score)).setText(mScore + "");

            return new ScreenShotTaker().takeViewScreenShot(v);
        }

        private MainSceneActivity getMainSceneActivity(){
            return (MainSceneActivity) getActivity();
        }
    }
}
