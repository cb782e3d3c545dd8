/*
 * Launches ClockMainActivity under Robolectric and checks what it shows. The checks cover the
 * empty-state notice, one preview per placed widget, taps that open settings unless the locked
 * flag is set, and the About screen behind Up. They also cover the preview background menu and the
 * first-start whitelist dialog, changelog dialog and tour. Widgets are placed and preferences in
 * "main" are written before launch, because the activity reads them when it starts. launch and
 * shown are the shared entry points, and settle lets posted work finish before each check.
 */
package com.nordafen.miclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.nordafen.miwidgets.AboutFragment;
import com.nordafen.miwidgets.clock.ChangelistDialog;
import com.nordafen.miwidgets.clock.ClockMainActivity;
import com.nordafen.miwidgets.clock.ClockWidgetSettingsFragment;
import com.nordafen.miwidgets.clock.WhitelistDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest extends AppTest {

    ClockMainActivity launch() throws InterruptedException {
        // setup runs the activity through create, start and resume. The 500 ms settle lets posted
        // list and dialog work complete.
        ClockMainActivity activity = Robolectric.buildActivity(ClockMainActivity.class).setup().get();
        settle(500);
        return activity;
    }

    Fragment shown(ClockMainActivity activity) {
        // The fragment currently in R.id.content is the main screen being shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void withNoWidgetsTheListGivesWayToTheNotice() throws Exception {
        ClockMainActivity activity = launch();
        assertNotNull(activity.getSupportActionBar());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noWidgetsContainer).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.noWidgets)).getText().length() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.widgets).getVisibility());
    }

    @Test
    public void theListShowsOnePreviewPerWidgetAndATapOpensItsSettings() throws Exception {
        placeAndUpdate(MiClock4x4.class);
        placeAndUpdate(MiClock2x1.class);
        org.robolectric.android.controller.ActivityController<ClockMainActivity> controller =
                Robolectric.buildActivity(ClockMainActivity.class).setup().pause().resume();
        ClockMainActivity activity = controller.get();
        settle(500);
        RecyclerView list = widgetList(activity);
        assertEquals("resuming does not add the widgets again", 2, list.getAdapter().getItemCount());

        // A tap on the first preview replaces the list with that widget's settings and adds one
        // back-stack entry.
        list.getChildAt(0).performClick();
        settle(300);
        assertTrue(shown(activity) instanceof ClockWidgetSettingsFragment);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void lockedSettingsKeepTheListOnATap() throws Exception {
        placeAndUpdate(MiClock4x4.class);
        // With locked set in "main", the tap must leave the back stack empty.
        context.getSharedPreferences("main", Context.MODE_PRIVATE).edit().putBoolean("locked", true).commit();
        ClockMainActivity activity = launch();
        widgetList(activity).getChildAt(0).performClick();
        settle(100);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void upAtTheRootOpensTheAboutScreenAndBackReturns() throws Exception {
        ClockMainActivity activity = launch();
        // Home at the root opens the About screen, which lists at least one library, and Back
        // removes it again.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(100);
        assertTrue(shown(activity) instanceof AboutFragment);
        ViewGroup libraries = activity.findViewById(R.id.libraries);
        assertTrue(libraries.getChildCount() > 0);

        activity.onBackPressed();
        settle(100);
        assertFalse(shown(activity) instanceof AboutFragment);
    }

    @Test
    public void theBackgroundMenuStoresTheChoiceAndThePreviewsFollow() throws Exception {
        placeAndUpdate(MiClock4x4.class);
        ClockMainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.background);
        // The menu opens a popup whose list adapter holds the menu items. The backgroundDark index
        // is found by item id; it stays -1 if that item is absent.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int dark = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == R.id.backgroundDark) dark = i;
        }
        items.performItemClick(null, dark, 0);
        settle(100);
        // Choosing dark stores 2 as previewBackgroundType, and the first preview's background
        // takes the darkBackgroundPreview colour.
        assertEquals(2, context.getSharedPreferences("main", Context.MODE_PRIVATE).getInt("previewBackgroundType", 0));
        View preview = (View) widgetList(activity).getChildAt(0);
        ColorDrawable background = (ColorDrawable) ((ViewGroup) preview).getBackground();
        assertEquals(context.getResources().getColor(R.color.darkBackgroundPreview), background.getColor());
    }

    @Test
    public void theFirstStartOffersItsDialogsAndTheTourOnce() throws Exception {
        // Registering the autostart activity is what lets the whitelist dialog be offered. The
        // first launch must also show the changelog dialog and the tour, and the second must show
        // neither.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName(
                "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        ClockMainActivity first = launch();
        assertTrue(first.getSupportFragmentManager().findFragmentByTag("showWhitelistNotification") instanceof WhitelistDialog);
        assertTrue(first.getSupportFragmentManager().findFragmentByTag("appVersion") instanceof ChangelistDialog);
        assertTrue(hasTour(first));

        ClockMainActivity second = launch();
        assertNull("the upgrade is done", second.getSupportFragmentManager().findFragmentByTag("appVersion"));
        assertFalse(hasTour(second));
    }

    @Test
    public void withoutAnAutoStartScreenTheWhitelistDialogIsNeverOffered() throws Exception {
        ClockMainActivity activity = launch();
        // Without the autostart screen, the dialog is not shown and showWhitelistNotification is
        // stored as false.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("showWhitelistNotification"));
        assertFalse(context.getSharedPreferences("main", Context.MODE_PRIVATE).getBoolean("showWhitelistNotification", true));
    }

    /**
     * Only the direct children of the decor view are checked for a TapTargetView.
     */
    static boolean hasTour(ClockMainActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) return true;
        }
        return false;
    }
}
