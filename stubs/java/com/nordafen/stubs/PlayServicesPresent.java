/*
 * Always answers SUCCESS, unlike the real check, which reports missing or outdated services.
 */
package com.nordafen.stubs;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Google Play services being present on the phone. They can't be had here, and the
 * real library accepts no package that Google has not signed, so under Robolectric this answers
 * GoogleApiAvailability's check as a phone with the services does. Tests name it in
 * {@code @Config(shadows = PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")}.
 */
@Implements(GoogleApiAvailability.class)
public class PlayServicesPresent {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
