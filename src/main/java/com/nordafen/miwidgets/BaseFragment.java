package com.nordafen.miwidgets;

import android.support.v4.app.i;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.nordafen.util.log.Logger;

/**
 * In z(), a nonzero actionBarTitleRes becomes the action bar title. At 0 the title is left
 * unchanged. The activity must be an AppCompatActivity.
 */
public class BaseFragment extends i {
    private static Logger LOG = new Logger("BaseFragment");

    protected int actionBarTitleRes;

    @Override
    public void z() {
        super.z();
        if (actionBarTitleRes != 0) {
            final ActionBar actionBar = ((AppCompatActivity)
                    o()).g();
            if (actionBar != null) {
                actionBar.b(actionBarTitleRes);
            }
        }
    }
}
