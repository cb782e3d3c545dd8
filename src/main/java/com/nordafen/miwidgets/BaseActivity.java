/*
 * Base activity for the app's screens. It keeps the action bar's home icon in step with the
 * fragment back stack, offers one-time tap-target hints, shows one snackbar at a time that a touch
 * elsewhere dismisses, and passes activity and permission results on to registered listeners.
 * backStackCount is refreshed in onStart and on every back stack change, and updateActionBar and
 * handleUpNavigation read it; subclasses override those two methods. A listener stays registered
 * until it returns true for a result. replaceFragment returns a transaction that the caller must
 * commit.
 */
package com.nordafen.miwidgets;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.getkeepsafe.taptargetview.TapTarget;
import com.nordafen.miclock.R;
import com.nordafen.miwidgets.widgets.WidgetBackgroundMenu;
import com.nordafen.util.PreferenceStore;
import com.nordafen.util.Utils;
import com.nordafen.util.log.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BaseActivity extends AppCompatActivity {
    private static Logger LOG = new Logger("BaseActivity");

    /**
     * Non-null only while a snackbar from showSnackbar is on screen; onDismissed clears it, so at
     * most one is shown at a time.
     */
    private Snackbar snackbar;
    /**
     * Mirrors the fragment manager's back stack entry count, where 0 means the root screen.
     */
    protected int backStackCount = 0;
    /**
     * A listener is removed when it returns true for a result, or when the activity is destroyed
     * after being told it was cancelled. Being a HashSet, adding the same listener twice keeps one
     * copy, and the call order is not defined.
     */
    private Set<ActivityResultListener> activityResultListeners = new HashSet<ActivityResultListener>();
    private Set<PermissionResultListener> permissionResultListeners = new HashSet<PermissionResultListener>();

    /**
     * Return true to be unregistered. cancelled is true only from onDestroy, which passes zero
     * codes and null data.
     */
    public interface ActivityResultListener {
        boolean handleActivityResult(int requestCode, int resultCode, Intent data, boolean
                cancelled);
    }

    public interface PermissionResultListener {
        boolean handlePermissionResult(int requestCode, String[] permissions, int[]
                grantResults, boolean cancelled);
    }

    /**
     * Builds a hint on the toolbar's navigation button once per tapId, using the flag "tapTarget"
     * + tapId in the "main" preferences (tapId 3 uses "tapTarget3"). The flag is written when the
     * hint is built, not when it is shown, so a hint the caller never shows is not offered again.
     * Returns null once the flag is set.
     */
    public TapTarget showTapTarget(Toolbar toolbar, int tapId, int titleId,
                                                   int descId) {
        SharedPreferences prefs = getSharedPreferences("main", MODE_PRIVATE);
        String tapKey = "tapTarget" + tapId;

        TapTarget tapTargetView;
        if (!prefs.getBoolean(tapKey, false)) {
            tapTargetView = TapTarget.forView(
                    findNavigationButton(toolbar),
                    getString(titleId),
                    getString(descId))
                    .cancelable(true)
                    .outerCircleColor(R.color.tapTargetOuter)
                    .targetCircleColor(android.R.color.white)
                    .transparentTarget(true)
                    .drawShadow(true);
            prefs.edit().putBoolean(tapKey, true).apply();
        } else {
            tapTargetView = null;
        }
        return tapTargetView;
    }

    public TapTarget showTapTargetForView(Toolbar toolbar, int viewId, int tapId, int titleId,
                                                          int descId) {
        SharedPreferences prefs = getSharedPreferences("main", MODE_PRIVATE);
        String tapKey = "tapTarget" + tapId;

        TapTarget tapTargetView;
        // When the view is not in the toolbar, the flag is left unset and null is returned, so the
        // hint can be offered again later.
        if (!prefs.getBoolean(tapKey, false) && toolbar.findViewById(viewId) != null) {
            tapTargetView = TapTarget.forView(
                    toolbar.findViewById(viewId),
                    getString(titleId),
                    getString(descId))
                    .cancelable(true)
                    .outerCircleColor(R.color.tapTargetOuter)
                    .targetCircleColor(android.R.color.white)
                    .transparentTarget(true)
                    .drawShadow(true);
            prefs.edit().putBoolean(tapKey, true).apply();
        } else {
            tapTargetView = null;
        }
        return tapTargetView;
    }

    /**
     * Targets a square centered on the view's screen position, 20dp out from the center on each
     * side. Example: a view at (100, 200), 60 by 40 px, with 20dp = 40 px, gives the center (130,
     * 220) and Rect(90, 180, 170, 260). Before layout the width and height are 0, so the square
     * centers on the view's top-left corner.
     */
    public TapTarget showTapTargetOnView(View view,
                                                         int tapId,
                                                         int titleId,
                                                         int descId) {
        SharedPreferences prefs = getSharedPreferences("main", MODE_PRIVATE);
        String tapKey = "tapTarget" + tapId;

        TapTarget tapTargetView;
        if (!prefs.getBoolean(tapKey, false)) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int centerX = location[0] + view.getWidth() / 2;
            int centerY = location[1] + view.getHeight() / 2;
            int size = Math.round(Utils.dpToPx(20.0F));
            tapTargetView = TapTarget.forBounds(
                    new Rect(centerX - size, centerY - size, centerX + size, centerY + size),
                    getString(titleId),
                    getString(descId))
                    .cancelable(true)
                    .outerCircleColor(R.color.tapTargetOuter)
                    .targetCircleColor(android.R.color.white)
                    .transparentTarget(true)
                    .drawShadow(true);
            prefs.edit().putBoolean(tapKey, true).apply();
        } else {
            tapTargetView = null;
        }
        return tapTargetView;
    }

    /**
     * The toolbar's navigation button, found by a content description set for the search.
     */
    private static View findNavigationButton(Toolbar toolbar) {
        // The toolbar must have a navigation button. A temporary content description lets
        // findViewsWithText locate it, and the original description is restored before returning,
        // so accessibility text is unchanged.
        CharSequence description = toolbar.getNavigationContentDescription();
        String marker = "tapTargetNavigationButton";
        toolbar.setNavigationContentDescription(marker);
        ArrayList<View> found = new ArrayList<View>();
        toolbar.findViewsWithText(found, marker, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        toolbar.setNavigationContentDescription(description);
        return found.get(0);
    }

    /**
     * At the root the launcher icon stands in the up position; any deeper screen shows a back
     * arrow. MiMainActivity overrides this method.
     */
    protected void updateActionBar(ActionBar actionBar) {
        if (backStackCount == 0) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_launcher);
        } else {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        }
    }

    /** The app-wide settings, the "main" preferences. */
    public PreferenceStore getSettings() {
        // A new PreferenceStore is made on each call, over the same "main" preferences file that
        // also holds the tap-target flags.
        return new PreferenceStore(this, "main");
    }

    public void addActivityResultListener(ActivityResultListener listener) {
        activityResultListeners.add(listener);
    }

    public void removeActivityResultListener(ActivityResultListener listener) {
        activityResultListeners.remove(listener);
    }

    /**
     * Returns false and shows nothing while a snackbar is already up. MiMainActivity relies on
     * this so that a second back press goes through.
     */
    public boolean showSnackbar(int rid) {
        if (snackbar == null) {
            snackbar = Utils.makeSnackbar(rid, findViewById(android.R.id.content), Snackbar.LENGTH_SHORT);
            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onShown(Snackbar snackbar) {
                    super.onShown(snackbar);
                }

                @Override
                public void onDismissed(Snackbar snackbar2, int event) {
                    BaseActivity.this.snackbar = null;
                    super.onShown(snackbar2);
                }
            });
            snackbar.show();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press that starts outside the snackbar's hit rect dismisses it; the event is
        // still passed on in every case.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (snackbar != null) {
                View snackBarView = snackbar.getView();
                if (snackBarView != null) {
                    Rect touchRect = new Rect();
                    snackBarView.getHitRect(touchRect);
                    if (!touchRect.contains((int) ev.getX(), (int) ev.getY())) {
                        snackbar.dismiss();
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Pops one back stack entry when there is one. At the root it returns false, so
     * onOptionsItemSelected falls through to the superclass.
     */
    protected boolean handleUpNavigation() {
        if (backStackCount > 0) {
            onBackPressed();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An explicit iterator is used so that iterator.remove can drop a listener during the loop
        // without a ConcurrentModificationException.
        Iterator<ActivityResultListener> iterator = activityResultListeners.iterator();
        while (iterator.hasNext()) {
            ActivityResultListener listener = iterator.next();
            if (listener.handleActivityResult(requestCode, resultCode, data, false)) {
                iterator.remove();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On each back stack change, any open snackbar is dismissed, the count is re-read and the
        // home icon is updated.
        getSupportFragmentManager().addOnBackStackChangedListener(new
                      FragmentManager.OnBackStackChangedListener() {
                          @Override
                          public void onBackStackChanged() {
                              if (BaseActivity.this.snackbar != null)
                                  BaseActivity.this.snackbar.dismiss();
                              backStackCount = getSupportFragmentManager().getBackStackEntryCount();
                              final ActionBar actionBar = getSupportActionBar();
                              if (actionBar != null) {
                                  updateActionBar(actionBar);
                              }
                          }
                      });
    }

    @Override
    protected void onDestroy() {
        // These loops iterate the sets directly, so listeners must not add or remove themselves
        // during a cancelled call. Clearing the sets afterwards means no listener outlives the
        // activity.
        for (ActivityResultListener listener : activityResultListeners) {
            listener.handleActivityResult(0, 0, null, true);
        }
        activityResultListeners.clear();

        for (PermissionResultListener listener : permissionResultListeners) {
            listener.handlePermissionResult(0, null, null, true);
        }
        permissionResultListeners.clear();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Check if it's the home button
        if (item.getItemId() == android.R.id.home) {
            if (handleUpNavigation()) {
                return true;
            }
        } else if (item.getItemId() == R.id.background) {
            // Choosing a background type invalidates the menu, so onPrepareOptionsMenu runs again
            // and refreshes the item title.
            WidgetBackgroundMenu.showBackgroundMenu(this, findViewById(item.getItemId()), new WidgetBackgroundMenu.BackgroundTypeListener() {
                @Override
                public void onTypeSelected(int widgetBackground) {
                    invalidateOptionsMenu();
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        WidgetBackgroundMenu.updateMenuTitle(this, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Uses the same explicit-iterator pattern as onActivityResult, so a listener can
        // unregister itself by returning true.
        Iterator<PermissionResultListener> iterator = permissionResultListeners.iterator();
        while (iterator.hasNext()) {
            PermissionResultListener listener = iterator.next();
            if (listener.handlePermissionResult(requestCode, permissions, grantResults, false)) {
                iterator.remove();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The count is read here as well as in the listener, so the icon is correct after the
        // activity is recreated with an existing back stack.
        backStackCount = getSupportFragmentManager().getBackStackEntryCount();

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            updateActionBar(actionBar);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // A null intent is silently dropped: no activity is started and no result will arrive.
        if (intent != null) {
            super.startActivityForResult(intent, requestCode);
        }
    }

    public FragmentTransaction replaceFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Before Lollipop, view animations are used; from Lollipop on, transitions are set on the
        // outgoing and incoming fragments instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit,
                    R.anim.enter, R.anim.exit);
        } else {
            Fragment oldFragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (oldFragment != null) {
                oldFragment.setExitTransition(Utils.inflateTransition(BaseActivity.this,
                        R.transition.exit, false));
            }
            fragment.setEnterTransition(Utils.inflateTransition(BaseActivity.this,
                    R.transition.enter, false));
        }
        fragmentTransaction.replace(R.id.content, fragment);
        // Each replace is added to the back stack under the fragment's class name, so back or up
        // returns to the previous screen.
        fragmentTransaction.addToBackStack(fragment.getClass().getCanonicalName());
        return fragmentTransaction;
    }

}
