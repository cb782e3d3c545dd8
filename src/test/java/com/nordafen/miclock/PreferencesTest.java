/*
 * Drives the widget settings pages through their own controls, as a user would: swatches in the
 * colour dialog, the visibility checkbox, the font and text-style lists, list rows and sliders.
 * Each test opens a page, acts on a view found by position or id, and then reads the preferences
 * from edited() to see which keys were written, in which type, and which the use-default path of a
 * reopened dialog removed again. The key suffix ties a row to its element: 1 for the time page and
 * 2 for the date page.
 */
package com.nordafen.miclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordafen.fonts.FontLoader;
import com.nordafen.miwidgets.clock.ClockWidgetSettingsActivity;
import com.nordafen.miwidgets.preferences.FlagsListPreference;
import com.nordafen.miwidgets.preferences.FontPreferenceRecyclerView;
import com.nordafen.miwidgets.preferences.TextStylePreferenceRecyclerView;
import com.nordafen.miwidgets.preferences.TextStylePreference;
import com.nordafen.view.SectionedRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreferencesTest extends AppTest {

    @Test
    public void theColourDialogListsItsSectionsAndUseDefaultClearsThePick() throws Exception {
        PreferenceFragmentCompat time = page("TIME");
        RecyclerView colors = laidOut(openDialog(time, "color1").getDialog().findViewById(R.id.colors), 700);
        int headers = 0;
        // Items of view type 1 are counted as section headers. Expecting exactly three means the
        // time's colour list has no section offering an invisible colour.
        for (int i = 0; i < colors.getAdapter().getItemCount(); i++) headers += colors.getAdapter().getItemViewType(i) == 1 ? 1 : 0;
        assertEquals("basic, light and strong; the time cannot be invisible", 3, headers);
        // The click goes through the R.id.color view of position 1, so that position must hold a
        // swatch rather than a header.
        colors.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.color).performClick();
        settle(200);
        assertTrue(edited().contains("color1"));

        useDefault(openDialog(time, "color1"));
        assertFalse(edited().contains("color1"));
    }

    @Test
    public void theVisibilitySwitchClearsItsFlagAndDisablesTheElementsRows() throws Exception {
        PreferenceFragmentCompat date = page("DATE");
        View row = laidOut(date.getListView(), 700).getChildAt(0);
        row.findViewById(android.R.id.checkbox).performClick();
        settle(200);
        // Bit 2 of flags marks the date as shown. The fallback of 2 makes a missing key count as
        // set: if nothing were written, 2 & 2 gives 2 and the check fails, so it passes only once
        // a value with that bit clear is stored.
        assertEquals(0, edited().getLong("flags", 2) & 2);
        assertFalse(date.findPreference("font2").isEnabled());
        assertFalse(date.findPreference("scale2").isEnabled());
        assertFalse(date.findPreference("textStyle2").isEnabled());
    }

    @Test
    public void allElementsColourIsWrittenThroughItsPersister() throws Exception {
        PreferenceFragmentCompat all = page("ALL ELEMENTS");
        RecyclerView colors = laidOut(openDialog(all, "colorAll").getDialog().findViewById(R.id.colors), 700);
        colors.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.color).performClick();
        settle(200);
        int grey = activity.getResources().getColor(R.color.grey_500);
        // The all-elements colour is copied into each element's own key, color1 and color2, and no
        // colorAll key is stored.
        assertEquals(grey, edited().getInt("color1", 0));
        assertEquals(grey, edited().getInt("color2", 0));
        assertFalse(edited().contains("colorAll"));
    }

    @Test
    public void aSystemFontIsStoredEncodedAndShownInTheSummary() throws Exception {
        PreferenceFragmentCompat time = page("TIME");
        SectionedRecyclerView.SectionedAdapter adapter = openList(time, "font1", FontPreferenceRecyclerView.class);
        Set<Integer> styles = new HashSet<>();
        int system = -1;
        // Items for which getItemAt gives null carry no font and are skipped. The loop collects
        // the styles of the rest and remembers the first index whose style is 1.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            FontLoader.FontDescriptor font = (FontLoader.FontDescriptor) adapter.getItemAt(i);
            if (font == null) continue;
            styles.add(font.style);
            if (font.style == 1 && system < 0) system = i;
        }
        assertEquals("system and downloadable fonts; the clock fonts are a phone's own", new HashSet<>(Arrays.asList(0, 1)), styles);
        // If no item had style 1, system would still be -1, but the set assertion above fails
        // first because it requires style 1 to be present.
        FontLoader.FontDescriptor picked = (FontLoader.FontDescriptor) tap(system);
        assertEquals(FontLoader.FontDescriptor.encode(picked), edited().getString("font1", null));
        TextView summary = laidOut(time.getListView(), 700).getChildAt(2).findViewById(android.R.id.summary);
        assertEquals(picked.getFileName(), summary.getText().toString());

        useDefault(openDialog(time, "font1"));
        assertFalse(edited().contains("font1"));
    }

    @Test
    public void aTextStylePickStoresItsBitsAndFormat() throws Exception {
        PreferenceFragmentCompat date = page("DATE");
        SectionedRecyclerView.SectionedAdapter adapter = openList(date, "textStyle2", TextStylePreferenceRecyclerView.class);
        TextStylePreference.TextStyle picked = (TextStylePreference.TextStyle) tap(adapter.getItemCount() - 1);
        // Bits 0x0c are masked out on both sides, so only the bits within 0xf3 must match between
        // the picked style and the stored int. The format is kept under its own key, textFormat2,
        // and use-default removes both keys.
        assertEquals(picked.flags & 0xf3, edited().getInt("textStyle2", -1) & 0xf3);
        assertEquals(picked.format, edited().getString("textFormat2", null));

        useDefault(openDialog(date, "textStyle2"));
        assertFalse(edited().contains("textStyle2"));
        assertFalse(edited().contains("textFormat2"));
    }

    @Test
    public void eachRowStoresItsValueInTheTypeItsReaderReads() throws Exception {
        PreferenceFragmentCompat main = page("MAIN");
        main.findPreference("clockOnClick").performClick();
        ((ListPreference) main.findPreference("nextAlarmMethod")).setValue("1");
        settle(100);
        assertFalse(edited().getBoolean("clockOnClick", true));
        assertEquals(1, edited().getInt("nextAlarmMethod", -1));

        PreferenceFragmentCompat appearance = openTab(activity, "APPEARANCE", PreferenceFragmentCompat.class);
        boolean shadow = ((android.support.v7.preference.CheckBoxPreference) appearance.findPreference("dropShadow")).isChecked();
        appearance.findPreference("dropShadow").performClick();
        ((FlagsListPreference) appearance.findPreference("shownElements")).setValues(new HashSet<>(Arrays.asList("Year")));
        settle(100);
        assertEquals("Year", appearance.findPreference("shownElements").getSummary().toString());
        assertEquals(shadow ? 0 : 1, edited().getLong("features", -1) & 3);
        // Of the bits in 496 (16, 32, 64, 128 and 256), only 128 is set when Year alone is chosen,
        // so the other shown-element bits are cleared.
        assertEquals(128, edited().getLong("flags", 0) & 496);

        PreferenceFragmentCompat time = openTab(activity, "TIME", PreferenceFragmentCompat.class);
        SeekBar scale = laidOut(time.getListView(), 700).getChildAt(1).findViewById(R.id.sliderPreferenceSeekbar);
        // The listener is called directly at the bar's maximum with fromUser true, and that
        // maximum must map to a scale of 4. The non-zero max checked after it rules out a bar
        // whose maximum is also its minimum.
        shadowOf(scale).getOnSeekBarChangeListener().onProgressChanged(scale, scale.getMax(), true);
        assertEquals(4f, edited().getFloat("scale1", 0), 0.001f);
        assertNotEquals(0, scale.getMax());
    }
}
