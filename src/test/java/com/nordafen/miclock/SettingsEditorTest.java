/*
 * Exercises the editor for one placed widget, opened either as the configure screen for a new
 * widget or from the widget list of the main activity. Changes land in the widget's edit copy,
 * read as store(id, "edit"), while the widget's own store, store(id, ""), gets isConfigured when
 * the user proceeds with the home button and not after back. The tests also check that a style
 * change redraws the preview and rebuilds the tabs, that reset asks before removing values, and
 * that the tabs and the shown page survive a pause.
 */
package com.nordafen.miclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.nordafen.miwidgets.clock.ClockMainActivity;
import com.nordafen.miwidgets.clock.ClockWidgetStyleFragment;
import com.nordafen.miwidgets.clock.ClockWidgetSettingsActivity;
import com.nordafen.miwidgets.clock.ClockWidgetSettingsFragment;
import com.nordafen.miwidgets.preferences.ColorPreference;
import com.nordafen.miwidgets.widgets.WidgetPreviewRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsEditorTest extends AppTest {

    @Test
    public void proceedOnTheConfigureScreenStoresRedrawsAndAnswersOk() throws Exception {
        int id = placeAndUpdate(MiClock4x4.class);
        assertNotNull(awaitView(id, R.id.asImage));
        ClockWidgetSettingsActivity activity = configure(id);
        assertNotNull(preview(activity).getDrawable());
        // Called before proceeding, so the awaitView at the end refers to the widget after the
        // home click rather than the image already checked above.
        forgetShownImage(id);

        // The home button is the proceed action: it finishes with RESULT_OK and an intent carrying
        // EXTRA_APPWIDGET_ID, as the app widget configure contract expects.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(store(id, "").getBoolean("isConfigured", false));
        assertNotNull("the widget is redrawn", awaitView(id, R.id.asImage));
    }

    @Test
    public void backOnTheConfigureScreenAnswersCanceledAndStoresNothing() throws Exception {
        int id = placeAndUpdate(MiClock4x4.class);
        ClockWidgetSettingsActivity activity = configure(id);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertFalse(store(id, "").getBoolean("isConfigured", false));
    }

    @Test
    public void editingFromTheListWantsASecondBackAndProceedApplies() throws Exception {
        int id = placeAndUpdate(MiClock4x4.class);
        ClockMainActivity activity = Robolectric.buildActivity(ClockMainActivity.class).setup().get();
        settle(500);
        // The first row of the widget list is the widget placed above. Clicking it opens the
        // editor inside this activity, on its fragment back stack.
        widgetList(activity).getChildAt(0).performClick();
        settle(300);
        assertNotNull(editor(activity));

        // Leaving after edits takes two backs: the first keeps the editor open, and the second
        // pops it off the back stack without marking the widget configured.
        activity.onBackPressed();
        settle(100);
        assertNotNull("the first back only warns", editor(activity));
        activity.onBackPressed();
        settle(300);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(store(id, "").getBoolean("isConfigured", false));

        widgetList(activity).getChildAt(0).performClick();
        settle(300);
        // From the list the home button also applies: the editor is popped and isConfigured is
        // set.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(300);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(store(id, "").getBoolean("isConfigured", false));
    }

    @Test
    public void anotherStyleChangesThePreviewAndTheElementTabs() throws Exception {
        int id = placeAndUpdate(MiClock4x4.class);
        ClockWidgetSettingsActivity activity = configure(id);
        List<String> before = tabs(activity);
        Object previewBefore = preview(activity).getDrawable();

        ClockWidgetStyleFragment styles = openTab(activity, "STYLE", ClockWidgetStyleFragment.class);
        WidgetPreviewRecyclerView list = laidOut(styles.getView().<WidgetPreviewRecyclerView>findViewById(R.id.widgets), 320);
        List<com.nordafen.miwidgets.widgets.WidgetHolder> items = ((WidgetPreviewRecyclerView.Adapter) list.getAdapter()).getItems();
        int round = -1;
        // The holder is found by its style id, 501, not by position, so the test does not depend
        // on the order of the style list.
        for (int i = 0; i < items.size(); i++) if (items.get(i).styleId == 501) round = i;
        list.findViewHolderForAdapterPosition(round).itemView.performClick();
        settle(100);
        // Picking a style opens a confirmation dialog, found by its class name, and its positive
        // button applies the style.
        clickDialogButton(styles, com.nordafen.miwidgets.widgets.WidgetStyleFragment.StyleSelectDialog.class.getName(),
                DialogInterface.BUTTON_POSITIVE);

        assertEquals(501, store(id, "edit").getInt("styleId", 0));
        // The element tabs depend on the style, so the tab titles differ after the change.
        assertNotEquals(before, tabs(activity));
        // The preview is redrawn later, so runUntil waits for a drawable that is a different
        // object. The first check compares by identity, the assertion after it by equals.
        runUntil(() -> preview(activity).getDrawable() != previewBefore);
        assertNotEquals(previewBefore, preview(activity).getDrawable());
    }

    @Test
    public void theTimeColourGoesToTheWidgetsStoreAndResetRemovesIt() throws Exception {
        int id = placeAndUpdate(MiClock4x4.class);
        ClockWidgetSettingsActivity activity = configure(id);
        Object previewBefore = preview(activity).getDrawable();
        PreferenceFragmentCompat time = openTab(activity, "TIME", PreferenceFragmentCompat.class);
        RecyclerView colors = laidOut(openDialog(time, "color1").getDialog().findViewById(R.id.colors), 700);
        // Position 3 is the grey_500 swatch, as the assertion below expects.
        colors.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.color).performClick();
        settle(300);
        assertEquals(context.getResources().getColor(R.color.grey_500), store(id, "edit").getInt("color1", 0));
        runUntil(() -> preview(activity).getDrawable() != previewBefore);
        assertNotEquals(previewBefore, preview(activity).getDrawable());

        // Reset first opens ResetConfirmDialog and leaves the colour in place; the colour is
        // removed after the dialog's positive button.
        shadowOf(activity).clickMenuItem(R.id.reset);
        settle(100);
        assertTrue("asked first", store(id, "edit").contains("color1"));
        clickDialogButton(editor(activity), "com.nordafen.miwidgets.widgets.WidgetSettingsFragment$ResetConfirmDialog",
                DialogInterface.BUTTON_POSITIVE);
        assertFalse(store(id, "edit").contains("color1"));
    }

    @Test
    public void afterAPauseTheEditorKeepsItsTabsAndThePageItShows() throws Exception {
        ClockWidgetSettingsActivity activity = configure(placeAndUpdate(MiClock4x4.class));
        openTab(activity, "TIME", PreferenceFragmentCompat.class);
        List<String> before = tabs(activity);
        // After a pause and resume through configureScreen, the tab titles must be the same, and
        // both the pager and the tab strip must still be on the TIME page, found by its index
        // among the titles.
        configureScreen.pause().resume();
        settle(300);
        assertEquals(before, tabs(activity));
        assertEquals(before.indexOf("TIME"), ((ViewPager) activity.findViewById(R.id.preferences)).getCurrentItem());
        assertEquals(before.indexOf("TIME"), ((TabLayout) activity.findViewById(R.id.preferencesTabs)).getSelectedTabPosition());
    }

    @Test
    public void thePagesShowTheRowsTheStyleHasAndStoreInTheWidgetsCopy() throws Exception {
        int id = placeAndUpdate(MiClock4x4.class);
        // Style 401 is written before the editor opens, so the pages are built for that style: the
        // appearance page has a horizontal overlap row and no vertical one.
        configured(id).putInt("styleId", 401).commit();
        ClockWidgetSettingsActivity activity = configure(id);
        PreferenceFragmentCompat appearance = openTab(activity, "APPEARANCE", PreferenceFragmentCompat.class);
        assertNotNull(appearance.findPreference("horizontalOverlap"));
        assertNull(appearance.findPreference("verticalOverlap"));
        // Kept to compare with the same page once the pager has rebuilt its view.
        int rows = appearance.getPreferenceScreen().getPreferenceCount();

        PreferenceFragmentCompat background = openTab(activity, "BACKGROUND", PreferenceFragmentCompat.class);
        assertNotNull(background.findPreference("color0"));
        View opacityRow = laidOut(background.getListView(), 700).getChildAt(1);
        SeekBar opacity = opacityRow.findViewById(R.id.sliderPreferenceSeekbar);
        // The slider's maximum is stored as an opacity of 1 in the edit copy only; the widget's
        // own store gets no such key.
        shadowOf(opacity).getOnSeekBarChangeListener().onProgressChanged(opacity, opacity.getMax(), true);
        assertEquals(1f, store(id, "edit").getFloat("backgroundOpacity", 0), 0.001f);
        assertFalse(store(id, "").contains("backgroundOpacity"));

        PreferenceFragmentCompat alignment = openTab(activity, "ALIGNMENT", PreferenceFragmentCompat.class);
        assertNotNull(alignment.findPreference("hAlignment"));
        assertNotNull(alignment.findPreference("vAlignment"));

        // two tabs away the pager dropped the Appearance page's view; coming back shows its rows once
        assertEquals(rows, openTab(activity, "APPEARANCE", PreferenceFragmentCompat.class).getPreferenceScreen().getPreferenceCount());
    }
}
