/*
 * Shows the tutorial as a ViewFlipper of pages that slide in from the right and out to the left. A
 * tap anywhere on the flipper advances one page, and a tap while child index 2 is showing asks the
 * host activity, supplied through getInstance, to start the game.
 */
package com.mireza.russianrouletterevolver;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

public class FragmentTutorialScene extends Fragment {
    private MainSceneActivity mActivity;

    private Animation slide_in_right;
    private Animation slide_out_left;

    public static FragmentTutorialScene getInstance(MainSceneActivity activity){
        FragmentTutorialScene f = new FragmentTutorialScene();
        f.mActivity = activity;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        slide_in_right = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
        slide_out_left = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
        final ViewFlipper switcher = (ViewFlipper) inflater.inflate(R.layout.fragment_tutorial_scene, container, false);
        switcher.setInAnimation(slide_in_right);
        switcher.setOutAnimation(slide_out_left);
        switcher.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Index 2 is the last page reached; a tap there starts the game instead of
                // flipping.
                if (switcher.getDisplayedChild() == 2) mActivity.showGameScene();
                else switcher.showNext();
            }
        });
        return switcher;
    }
}
