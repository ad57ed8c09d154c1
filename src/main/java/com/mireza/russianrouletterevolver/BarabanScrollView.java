package com.mireza.russianrouletterevolver;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.VelocityTrackerCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Class to represent Baraban and its features
 */
public class BarabanScrollView extends ScrollView {

    private ImageView[] mTextures;
    private LinearLayout mLinearLayout;
    private boolean isInitialized;
    private boolean isFirstScroll = true;
    //Here we use 99999 textures we can change it as we want
    private final int mTextureCount = 99999;
    //Constants to perceive swipe to the top and bottom
    private final int MOVING_TOP = -1;
    private final int MOVING_BOT = 1;
    //Handler to add a texture after a short delay
    private Handler textureAddHandler = new Handler();
    private Runnable textureAddTask = new Runnable() {
        @Override
        public void run() {
            mLinearLayout.addView(createTexture());
        }
    };

    public BarabanScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onAttachedToWindow can run again after a detach, so the flag keeps the textures from
        // being built twice.
        if (!isInitialized) {
            isInitialized = true;
            initScrollView();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A disabled baraban ignores touches, so swipes do not scroll it.
        if (isEnabled()) return super.onTouchEvent(ev);
        return false;
    }

    /**
     * Initialize baraban
     */
    private void initScrollView() {
        initTextures();
        mLinearLayout = new LinearLayout(getContext());
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < mTextures.length; i++) {
            mLinearLayout.addView(mTextures[i]);
        }
        addView(mLinearLayout);
        this.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after layout, when child tops are known. It jumps near the
                // middle of the texture column, leaving room to spin both ways. isFirstScroll is
                // cleared only afterwards, so onScrollChanged ignores this jump.
                scrollTo(0, mLinearLayout.getChildAt(50000).getTop());
                isFirstScroll = false;
            }
        });
    }

    public void stopAddingTextures() {
        textureAddHandler.removeCallbacks(textureAddTask);
    }

    public void startAddingTextures() {
        //Add an additional texture after a short delay
        textureAddHandler.postDelayed(textureAddTask, 100L);
    }

    /**
     * Make textures
     */
    private void initTextures() {
        // All 99999 image views are created up front, on the thread that attaches the view.
        mTextures = new ImageView[mTextureCount];
        for (int i = 0; i < mTextureCount; i++) {
            mTextures[i] = createTexture();
        }
    }

    /**
     * Create texture
     *
     * @return new baraban texture image
     */
    private ImageView createTexture() {
        ImageView texture = new ImageView(getContext());
        texture.setImageResource(R.drawable.baraban);
        texture.setScaleType(ImageView.ScaleType.FIT_CENTER);
        texture.setAdjustViewBounds(true);
        return texture;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (!isFirstScroll) {

            int numberOfSkippedTopTexture = getTopNumberOfTextures(oldt);
            int numberOfTopTexture = getTopNumberOfTextures(t);
            switch (getMoveDirection(t, oldt)) {
                case MOVING_TOP:
            }
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    private int getMoveDirection(int newScrollY, int oldScrollY) {
        // Equal positions count as MOVING_TOP.
        return (newScrollY > oldScrollY) ? MOVING_BOT : MOVING_TOP;
    }

    private int getTopNumberOfTextures(int scrollY) {
        // Integer division by the view height. For example, scrollY 2500 with height 1000 gives 2.
        // It needs a laid-out view, since the height is 0 before layout.
        return scrollY / getHeight();
    }

    /**
     * Class to perceive when baraban is touched
     */
    public static class BarabanOnTouchListener implements View.OnTouchListener {

        private final long mScrollStopCheckInterval = 100;
        private BarabanScrollView mBaraban;
        private FragmentGameScene mGameScene;
        private int lastScrollY;
        private OnScrollStopedListener mOnScrollStopedListener;
        private MainSceneActivity mContext;
        private float mVelocity;
        private VelocityTracker mTracker;

        public BarabanOnTouchListener(MainSceneActivity context, BarabanScrollView scroll,
                                      FragmentGameScene gameScene, OnScrollStopedListener listener) {
            mContext = context;
            mBaraban = scroll;
            mGameScene = gameScene;
            this.mOnScrollStopedListener = listener;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int index = event.getActionIndex();
            final int action = event.getActionMasked();
            final int id = event.getPointerId(index);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // One tracker is reused across gestures and cleared on each new press, and the
                    // last gesture's speed is dropped so a mere tap reports no spin.
                    mVelocity = 0;
                    if (mTracker == null) {
                        mTracker = VelocityTracker.obtain();
                    } else {
                        mTracker.clear();
                    }
                    mTracker.addMovement(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mContext.playSound(R.raw.spin);
                    mTracker.addMovement(event);
                    // Units of 1000 give pixels per second, which is the scale of the 1500
                    // threshold below.
                    mTracker.computeCurrentVelocity(1000);
                    // The absolute value means a swipe in either direction counts.
                    mVelocity = Math.abs(VelocityTrackerCompat.getYVelocity(mTracker, id));
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Clearing drops the samples, but mVelocity keeps the last move's value for
                    // the stop check.
                    mTracker.clear();
                    checkIfScrollStopped();
                    break;
            }
            // Returning false lets the ScrollView still handle the event, so this listener only
            // observes it.
            return false;
        }

        /**
         * This method is to check if scroll stopped and then to pause sound and notify the listener if the swipe was fast enough
         */
        private void checkIfScrollStopped() {
            mBaraban.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The scroll counts as stopped when scrollY has not changed since the previous
                    // 100 ms check. lastScrollY carries over between gestures.
                    if (lastScrollY == mBaraban.getScrollY()) {
                        mContext.pauseAndResetSound(R.raw.spin);
                        if (mOnScrollStopedListener != null && mVelocity >= 1500) {
                            mOnScrollStopedListener.onScrollStopped(mBaraban);
                        }
                    } else {
                        lastScrollY = mBaraban.getScrollY();
                        mBaraban.postDelayed(this, mScrollStopCheckInterval);
                    }
                }
            }, mScrollStopCheckInterval);

        }
    }

    interface OnScrollStopedListener {
        void onScrollStopped(ScrollView scrollView);
    }
}
