package com.nordafen.miwidgets;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.nordafen.util.log.Logger;

/**
 * In onResume(), a nonzero actionBarTitleRes becomes the action bar title. At 0 the title is left
 * unchanged. The activity must be an AppCompatActivity.
 */
public class BaseFragment extends Fragment {
    private static Logger LOG = new Logger("BaseFragment");

    protected int actionBarTitleRes;

    @Override
    public void onResume() {
        super.onResume();
        updateActionBarTitle();
    }

    public void updateActionBarTitle() {
        if (actionBarTitleRes != 0) {
            final ActionBar actionBar = ((AppCompatActivity)
                    getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(actionBarTitleRes);
            }
        }
    }
}
