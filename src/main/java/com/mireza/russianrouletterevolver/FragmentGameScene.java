/*
 * Runs the revolver round. The cylinder has seven chambers, and chamber 0 starts loaded. The
 * player drags up to five spare bullets into empty chambers, spins the endlessly scrolling
 * cylinder image and pulls the trigger. onCreateView sets up the score and the bullets;
 * initDynamicViews, once the layout has sizes, builds the cylinder and trigger and places all
 * seven chamber images, scaled from source dimension resources, on the button container. Each
 * chamber's state lives in its overlay view, where clickable means loaded; every spin picks a new
 * random chamber, each miss adds the loaded count to the score and advances, and a hit ends the
 * game through the host activity.
 */
package com.mireza.russianrouletterevolver;

import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

public class FragmentGameScene extends Fragment {
    /**
     * Negative kind codes that createView and getLayoutParams switch on to choose which view to
     * build or place; a kind with no case gets null.
     */
    public static final int BARABAN = -1;
    public static final int TRIGGER = -2;
    public static final int BULLET = -3;

    /**
     * Design-time pistol size from dimension resources; divided into the measured size, it gives
     * the scale factor for the cylinder and trigger.
     */
    private float sourceImgPistolWidth;
    private float sourceImgPistolHeight;

    /**
     * Measured on-screen pistol size, read in initDynamicViews; it stays 0 until then, so
     * createView(TRIGGER) and getLayoutParams must run after that read.
     */
    private float currImgPistolWidth;
    private float currImgPistolHeight;

    /**
     * Measured roll image size, divided per axis by its source size to place the chamber overlays.
     */
    private float currImgRollWidth;
    private float currImgRollHeight;

    private ListView mBaraban;
    private View mTrigger;
    private View mRollView;
    private BulletDragListener mDragListener;

    /**
     * The five draggable spare bullets from the layout; a spare that is invisible has been dragged
     * away or loaded.
     */
    ImageView[] mUnloadedBullets;
    /**
     * One overlay per chamber, indexed like currCellIndex; a chamber counts as loaded exactly when
     * its overlay is clickable.
     */
    ImageView[] mLoadedBullets;

    /**
     * Starts at 1 because chamber 0 is preloaded; each drop adds one, and each miss adds this
     * count to the score.
     */
    private int mBulletsLoaded;
    private int mScore;
    /**
     * Chamber under the hammer, kept within 0 to 6; it is randomized at start and after each spin,
     * and advanced by nextCell after a miss.
     */
    private int currCellIndex;

    private Animation shakeAnim;

    private TextView mScoreView;

    /**
     * Set only by getInstance and used for sounds; it is not refreshed from getActivity.
     */
    private MainSceneActivity mActivity;


    /**
     * Factory that hands the new fragment its host activity before it is attached.
     */
    public static FragmentGameScene getInstance(MainSceneActivity activity){
        FragmentGameScene f = new FragmentGameScene();
        f.mActivity = activity;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        shakeAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.score_text_animation);
        mDragListener = new BulletDragListener();

        sourceImgPistolWidth = getDimension(R.dimen.pistol_source_width);
        sourceImgPistolHeight = getDimension(R.dimen.pistol_source_height);

        // Only the static layout is inflated here; the chamber overlays are created below but are
        // added to the screen in initDynamicViews, because placing them needs measured sizes.
        View v = inflater.inflate(R.layout.fragment_game_scene, container, false);
        mScoreView = v.findViewById(R.id.txt_score);
        mScoreView.setText("0");
        mBulletsLoaded = 1;
        mScore = 0;
        // nextInt(7) yields 0 to 6, one value per chamber.
        currCellIndex = new Random().nextInt(7);
        initUnloadedBullets(v);
        initLoadedBullets();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();


    }

    /**
     * Needs the fragment attached and the pistol and roll views laid out, since getWidth returns 0
     * before layout and every scaled size would then be 0. While getActivity is null it retries
     * every 100 ms.
     */
    public void initDynamicViews(){
        if (getActivity() != null){
            View pistolView = getSpecificView(R.id.img_pistol);
            mRollView = getSpecificView(R.id.img_roll);

            // These must be read before createView(TRIGGER), whose padding depends on the pistol
            // scale.
            currImgPistolWidth = pistolView.getWidth();
            currImgPistolHeight = pistolView.getHeight();
            currImgRollWidth = mRollView.getWidth();
            currImgRollHeight = mRollView.getHeight();

            mTrigger = createView(TRIGGER);
            mBaraban = (ListView) createView(BARABAN);
            // Starting mid-list lets the endless adapter scroll either way.
            mBaraban.setSelection(Integer.MAX_VALUE / 2);
            // Any drag or fling of the cylinder counts as a spin: the trigger and spares are
            // locked and the spin sound plays until the list stops.
            mBaraban.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {
                        case SCROLL_STATE_FLING:
                            setUnloadedBulletsEnabled(false);
                            mTrigger.setEnabled(false);
                            mActivity.playSound(R.raw.spin);
                            break;
                        case SCROLL_STATE_TOUCH_SCROLL:
                            setUnloadedBulletsEnabled(false);
                            mTrigger.setEnabled(false);
                            mActivity.playSound(R.raw.spin);
                            break;

                        // When scrolling stops a fresh random chamber is chosen, so where the
                        // cylinder image comes to rest does not decide which chamber fires.
                        case SCROLL_STATE_IDLE:
                            mTrigger.setEnabled(true);
                            setUnloadedBulletsEnabled(true);
                            mActivity.pauseAndResetSound(R.raw.spin);
                            currCellIndex = new Random().nextInt(7);
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
            // addView skips a null view or null params.
            addView(mBaraban, getLayoutParams(BARABAN));
            addView(mTrigger, getLayoutParams(TRIGGER));

            // Per-chamber offsets, with index i for chamber i, stored as dimension resource ids in
            // source roll-image coordinates; getLoadBulletLayoutParams scales them to the screen.
            TypedArray arrIdentLinksLeft = getResources().obtainTypedArray(R.array.bullet_idents_left);
            TypedArray arrIdentLinksTop = getResources().obtainTypedArray(R.array.bullet_idents_top);
            for (int i = 0; i < mLoadedBullets.length; i++) {
                float sourceLeftIdent = getDimension(arrIdentLinksLeft.getResourceId(i, -1));
                float sourceTopIdent = getDimension(arrIdentLinksTop.getResourceId(i, -1));
                addView(mLoadedBullets[i], getLoadBulletLayoutParams(sourceLeftIdent, sourceTopIdent));
            }
            // TypedArrays must be recycled once read.
            arrIdentLinksLeft.recycle();
            arrIdentLinksTop.recycle();
        }
        else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initDynamicViews();
                }
            }, 100);
        }
    }

    /**
     * Builds seven overlays, which createView makes transparent and clickable. Chamber 0 stays
     * clickable and is made opaque, so it counts as loaded; the others become unclickable, empty
     * drop targets that share mDragListener, which therefore must already exist.
     */
    public void initLoadedBullets(){
        mLoadedBullets = new ImageView[7];
        for (int i = 0; i < mLoadedBullets.length; i++) {
            mLoadedBullets[i] = (ImageView) createView(BULLET);
            if (i != 0){
                mLoadedBullets[i].setOnDragListener(mDragListener);
                mLoadedBullets[i].setClickable(false);
            }
            else setImageViewAlpha(mLoadedBullets[i], 255);
        }
    }

    /**
     * The five ids are looked up one by one, so the array length has to match the layout.
     */
    public void initUnloadedBullets(View parent){
        mUnloadedBullets = new ImageView[5];
        mUnloadedBullets[0] = parent.findViewById(R.id.bullet_1);
        mUnloadedBullets[1] = parent.findViewById(R.id.bullet_2);
        mUnloadedBullets[2] = parent.findViewById(R.id.bullet_3);
        mUnloadedBullets[3] = parent.findViewById(R.id.bullet_4);
        mUnloadedBullets[4] = parent.findViewById(R.id.bullet_5);

        // A press on a spare whose view alpha is non-zero starts a system drag that carries the
        // view itself as local state, then hides and disables the spare. BulletDragListener either
        // loads the spare on a drop or restores it when no drop is accepted. Other touch actions
        // return false.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                if (v.getAlpha() != 0){
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                        v.startDrag(null, shadowBuilder, v, 0);
                        v.setVisibility(View.INVISIBLE);
                        v.setEnabled(false);
                        result = true;
                    }
                }
                return result;
            }
        };

        for (int i = 0; i < mUnloadedBullets.length; i++) mUnloadedBullets[i].setOnTouchListener(onTouchListener);
    }

    /**
     * While the fragment is detached the switch is skipped and null is returned, as it also is for
     * an unknown kind.
     */
    private View createView(int viewID) {
        if (!isDetached())
        switch (viewID){
            case BARABAN:
                ListView list = new ListView(getActivity());
                list.setDividerHeight(0);
                // Integer.MAX_VALUE rows of the same cylinder image make the list scroll without
                // end; rows are recycled through convertView, and item ids and items go unused.
                list.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return Integer.MAX_VALUE;
                    }

                    @Override
                    public Object getItem(int position) {
                        return null;
                    }

                    @Override
                    public long getItemId(int position) {
                        return 0;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        return convertView == null ? createTexture() : convertView;
                    }

                    private ImageView createTexture() {
                        ImageView texture = new ImageView(getActivity());
                        texture.setImageResource(R.drawable.baraban);
                        texture.setScaleType(ImageView.ScaleType.FIT_CENTER); //set scale type of the image
                        texture.setAdjustViewBounds(true); //set to adjust bounds
                        return texture;
                    }
                });
                return list;
            case TRIGGER:
                ImageView trigger = new ImageView(getActivity());
                trigger.setImageDrawable(getResources().getDrawable(R.drawable.selector_trigger));
                trigger.setScaleType(ImageView.ScaleType.FIT_XY);
                // Same scale as getLayoutParams, with half the scaled gap as the unit. For
                // example, a 40 px gap at scale 0.5 gives 10, so the padding is 20 left and right
                // and 10 top and bottom, matching the 40 and 20 px that getLayoutParams adds to
                // the size.
                float prcnt =  currImgPistolWidth / sourceImgPistolWidth;
                int spaceIdent = (int) (getDimension(R.dimen.trigger_space_ident) * prcnt / 2);
                trigger.setPadding(spaceIdent * 2, spaceIdent, spaceIdent * 2 , spaceIdent);
                trigger.setClickable(true);
                trigger.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        triggerDown();
                    }
                });
                return trigger;
            // Chamber overlay: it starts transparent and clickable, and callers then set its
            // loaded state.
            case BULLET:
                ImageView bullet = new ImageView(getActivity());
                bullet.setImageDrawable(getResources().getDrawable(R.drawable.patron_2));
                bullet.setScaleType(ImageView.ScaleType.FIT_XY);
                bullet.setClickable(true);
                setImageViewAlpha(bullet, 0);
                return bullet;
        }

        return null;
    }

    /**
     * Alpha runs from 0 to 255; API 16 and later use setImageAlpha, and earlier versions fall back
     * to ImageView.setAlpha(int).
     */
    public void setImageViewAlpha(ImageView img, int alpha){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) img.setImageAlpha(alpha);
        else img.setAlpha(alpha);
    }

    /**
     * Either view may be null. Making the slot clickable marks its chamber as loaded for
     * isCellLoaded, and removing its drag listener stops a second drop into it. The counter rises
     * even when loaded is null.
     */
    public void loadBullet(View unloaded, View loaded){
        mActivity.playSound(R.raw.load);
        if (unloaded != null){
            unloaded.setVisibility(View.INVISIBLE);
            unloaded.setEnabled(false);
        }
        if (loaded != null){
            setImageViewAlpha((ImageView) loaded, 255);
            loaded.setClickable(true);
            loaded.setOnDragListener(null);
        }
        mBulletsLoaded++;
    }

    /**
     * Restarts the shake on each miss; an animation still running is cleared first so the shake
     * starts again from the beginning.
     */
    private void animateScoreTextView() {
        if (shakeAnim.hasEnded()) mScoreView.startAnimation(shakeAnim);
        else {
            mScoreView.clearAnimation();
            mScoreView.startAnimation(shakeAnim);
        }
    }

    /**
     * Fires the current chamber. For example, with three bullets loaded and a score of 5, a miss
     * makes the score 8 and moves to the next chamber, while a loaded chamber ends the game.
     */
    public void triggerDown(){
        if (isCellLoaded(currCellIndex)) deathShoot();
        else {
            animateScoreTextView();
            mActivity.playSound(R.raw.missfire);
            mScore += mBulletsLoaded;
            mScoreView.setText(mScore + "");
            nextCell();
        }
    }

    /**
     * Wraps 6 back to 0, keeping the index inside the seven chambers.
     */
    public void nextCell(){
        currCellIndex++;
        if (currCellIndex > 6) currCellIndex = 0;
    }

    /**
     * Locks the scene first, then asks the host to show the result with the final score, but only
     * while the fragment is still attached.
     */
    public void deathShoot(){
        mActivity.playSound(R.raw.shot);
        disableGameScene();

        MainSceneActivity activity = (MainSceneActivity) getActivity();
        if (activity != null) activity.showResultScene(mScore);
    }

    /**
     * Relies on clickable meaning loaded, as set by initLoadedBullets and loadBullet.
     */
    private boolean isCellLoaded(int cellIndex){
        return mLoadedBullets[cellIndex].isClickable();
    }

    /**
     * Requires initDynamicViews to have run, since it uses the cylinder and trigger views.
     */
    public void disableGameScene(){
        mBaraban.setEnabled(false);
        mTrigger.setEnabled(false);
        setUnloadedBulletsEnabled(false);
        mScoreView.clearAnimation();
        mScoreView.setVisibility(View.INVISIBLE);
    }

    /**
     * Only visible spares are changed, so spares that were dragged or loaded stay disabled.
     */
    public void setUnloadedBulletsEnabled(boolean enabled){
        for (int i = 0; i < mUnloadedBullets.length; i++) if (mUnloadedBullets[i].getVisibility() == View.VISIBLE) mUnloadedBullets[i].setEnabled(enabled);
    }

    public int roundToInt(float value){
        return Math.round(value);
    }

    /**
     * Adds to the bt_container RelativeLayout; it does nothing if the view, the params or the
     * container is null.
     */
    private void addView(View view, RelativeLayout.LayoutParams params){
        if (view != null) {
            RelativeLayout container = (RelativeLayout) getSpecificView(R.id.bt_container);
            if (container != null) if (params != null) container.addView(view, params);
        }
    }

    /**
     * Scales source sizes and offsets by the pistol width ratio; for example, a source width of
     * 1000 shown at 500 gives 0.5. The trigger box grows by the scaled gap twice across and once
     * down, and shifts left by one gap and up by half a gap, so the padded touch area stays
     * centered on the drawn trigger.
     */
    private RelativeLayout.LayoutParams getLayoutParams(int viewID){
        RelativeLayout.LayoutParams p;
        float prcnt =  currImgPistolWidth / sourceImgPistolWidth;

        float width;
        float height;
        float leftIdent;
        float topIdent;

        switch (viewID){
            case BARABAN:
                width = getDimension(R.dimen.baraban_source_width) * prcnt;
                height = getDimension(R.dimen.baraban_source_height) * prcnt;
                leftIdent = getDimension(R.dimen.baraban_source_left_ident) * prcnt;
                topIdent = getDimension(R.dimen.baraban_source_top_ident) * prcnt;
                break;
            case TRIGGER:
                float spaceIdent = getDimension(R.dimen.trigger_space_ident) * prcnt;

                width = getDimension(R.dimen.trigger_source_width) * prcnt + spaceIdent * 2;
                height = getDimension(R.dimen.trigger_source_height) * prcnt + spaceIdent;
                leftIdent = getDimension(R.dimen.trigger_source_left_ident) * prcnt - spaceIdent;
                topIdent = getDimension(R.dimen.trigger_source_top_ident) * prcnt - spaceIdent / 2;
                break;
            default:
                return null;
        }
        p = new RelativeLayout.LayoutParams(roundToInt(width), roundToInt(height));
        p.setMargins(roundToInt(leftIdent), roundToInt(topIdent), 0, 0);

        return p;
    }

    /**
     * Places a chamber overlay at the roll's offset inside parent_for_roll plus the source offset
     * scaled per axis, and sizes it by the smaller axis ratio so it keeps its shape. For example,
     * a 400x400 source roll shown at 200x300 gives ratios 0.5 and 0.75, so a 40x40 bullet becomes
     * 20x20 and an offset of 100,100 becomes 50,75.
     */
    private RelativeLayout.LayoutParams getLoadBulletLayoutParams(float sourceLeftIdent, float sourceTopIdent){
        RelativeLayout.LayoutParams p;

        float width = getDimension(R.dimen.bullet_source_width);
        float height = getDimension(R.dimen.bullet_source_height);
        float leftIdent = getRelativeLeft(mRollView, R.id.parent_for_roll);
        float topIdent = getRelativeTop(mRollView, R.id.parent_for_roll);

        float sourceImgRollWidth = getDimension(R.dimen.roll_source_width);
        float sourceImgRollHeight = getDimension(R.dimen.roll_source_height);

        float prcntW = currImgRollWidth / sourceImgRollWidth;
        float prcntH = currImgRollHeight / sourceImgRollHeight;

        width = width * Math.min(prcntW, prcntH);
        height =  height * Math.min(prcntW, prcntH);
        leftIdent += sourceLeftIdent * prcntW;
        topIdent += sourceTopIdent * prcntH;

        p = new RelativeLayout.LayoutParams(roundToInt(width), roundToInt(height));
        p.setMargins(roundToInt(leftIdent), roundToInt(topIdent), 0, 0);

        return p;
    }

    /**
     * Adds up getLeft of v and of each ancestor below the view whose id is parentId, which gives
     * v's x inside that ancestor; such an ancestor must exist.
     */
    private int getRelativeLeft(View v, int parentId) {
        if ((((View) v.getParent()).getId() == parentId)) return v.getLeft();
        else return v.getLeft() + getRelativeLeft((View) v.getParent(), parentId);
    }

    /**
     * Same upward walk as getRelativeLeft, for the vertical offset.
     */
    private int getRelativeTop(View v, int parentId) {
        if (((View) v.getParent()).getId() == parentId) return v.getTop();
        else return v.getTop() + getRelativeTop((View) v.getParent(), parentId);
    }

    /**
     * Returns null until the fragment's view exists.
     */
    public View getSpecificView(int id){
        View v = getView();
        if (v != null) return v.findViewById(id);
        else return null;
    }

    /**
     * Returns pixels for the current display density.
     */
    public float getDimension(int id){
        return getResources().getDimension(id);
    }

    /**
     * Attached only to empty chamber overlays. Each one receives every drag, and highlighting and
     * drops apply to the overlay v under the finger.
     */
    public class BulletDragListener implements View.OnDragListener{

        @Override
        public boolean onDrag(View v, DragEvent event) {
            boolean dragEventHandled = false;
            final int previewBulletAlpha = 100;
            final int emptyBulletAlpha = 0;
            getResources().getDrawable(R.drawable.patron_2);
            getResources().getDrawable(R.drawable.patron);
            Log.d("AZA", "onDrag");
            switch(event.getAction())
            {
                // Accepting DRAG_STARTED is what makes the system deliver the later events of this
                // drag to the overlay.
                case DragEvent.ACTION_DRAG_STARTED:
                    dragEventHandled = true;
                    break;

                // The local state is the spare view that was passed to startDrag.
                case DragEvent.ACTION_DROP:
                    View unloaded = (View) event.getLocalState();
                    loadBullet(unloaded, v);

                    dragEventHandled = true;
                    break;

                // A drag whose drop nobody accepted returns the spare to view. Every empty overlay
                // gets this event, so enableBullet may run several times, each time leaving the
                // same state.
                case DragEvent.ACTION_DRAG_ENDED:
                    if (!event.getResult()){
                        enableBullet((View) event.getLocalState());
                        dragEventHandled = true;
                    }
                    break;

                // Alpha 100 previews where the bullet would go; leaving the overlay sets it back
                // to 0.
                case DragEvent.ACTION_DRAG_ENTERED:
                    setImageViewAlpha((ImageView) v, previewBulletAlpha);
                    dragEventHandled = true;
                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    setImageViewAlpha((ImageView) v, emptyBulletAlpha);
                    dragEventHandled = true;
                    break;

                case DragEvent.ACTION_DRAG_LOCATION:

                default:
                    break;
            }

            // Returning true causes the event to be handled by the registered listener
            return dragEventHandled;
        }

        public void enableBullet(View bullet){
            bullet.setEnabled(true);
            bullet.setVisibility(View.VISIBLE);
        }

    }
}
