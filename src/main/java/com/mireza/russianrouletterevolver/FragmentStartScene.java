/*
 * Shows the start screen and passes a tap on its play button to the hosting MainSceneActivity,
 * which opens the tutorial.
 */
package com.mireza.russianrouletterevolver;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Start screen: the game's name and a play button that opens the tutorial.
 */
public class FragmentStartScene extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_start_scene, container, false);
        // The handler casts getActivity() to MainSceneActivity, so this fragment works only inside
        // that activity.
        v.findViewById(R.id.bt_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainSceneActivity) getActivity()).showTutorialScene();
            }
        });
        return v;
    }
}
