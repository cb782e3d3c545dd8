/*
 * Opens the Time tab's font dialog with Play services shadowed as present, taps a downloadable
 * family and follows the request. On success the pending dialog closes and the value and summary
 * are stored; on failure a snackbar shows and nothing is stored. pickDownloadable is shared by
 * both paths and keeps the page in time, so its list can be read afterwards. The fontprovider.dir
 * system property points the provider at a font directory; an empty one makes every request fail.
 * A third test checks that a widget redraws with a stored downloadable font and leaves that family
 * fetched.
 */
package com.nordafen.miclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.provider.FontsContractCompat;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordafen.fonts.FontLoader;
import com.nordafen.miwidgets.preferences.FontPreferenceRecyclerView;
import com.nordafen.stubs.PlayServicesPresent;
import com.nordafen.view.SectionedRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Downloadable fonts come from the font provider stand-in, as from Google Play services on a phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
public class FontProviderTest extends AppTest {

    PreferenceFragmentCompat time;

    /** Taps the first family of the downloadable sections in the Time tab's font dialog. */
    DialogFragment pickDownloadable() throws InterruptedException {
        time = page("TIME");
        SectionedRecyclerView.SectionedAdapter fonts = openList(time, "font1", FontPreferenceRecyclerView.class);
        DialogFragment dialog = (DialogFragment) time.getFragmentManager()
                .findFragmentByTag("com.nordafen.miwidgets.preferences.FontPreferenceDialogFragment");
        for (int i = 0; i < fonts.getItemCount(); i++) {
            FontLoader.FontDescriptor font = (FontLoader.FontDescriptor) fonts.getItemAt(i);
            if (font != null && font.style == 0) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                return dialog;
            }
        }
        throw new AssertionError("no downloadable font");
    }

    @Test
    public void aDownloadableFamilyIsFetchedWhileThePendingDialogShowsThenStored() throws Exception {
        DialogFragment fonts = pickDownloadable();
        Dialog pending = ShadowDialog.getLatestDialog();
        // A second dialog, distinct from the font list, shows while the family is fetched. It must
        // be gone once font1 is stored.
        assertTrue("the pending dialog shows", pending != fonts.getDialog() && pending.isShowing());
        runUntil(() -> edited().contains("font1"));
        assertEquals("00Open Sans", edited().getString("font1", null));
        assertFalse(pending.isShowing());
        settle(200);
        // Child 2 of the list, laid out at 700, is the font1 row. Its summary shows the family
        // name without the stored prefix and uses the fetched typeface.
        TextView summary = laidOut(time.getListView(), 700).getChildAt(2).findViewById(android.R.id.summary);
        assertEquals("Open Sans", summary.getText().toString());
        assertNotNull(summary.getTypeface());
    }

    @Test
    public void aFamilyTheProviderCannotServeEndsInTheSnackbarAndStoresNothing() throws Exception {
        // An empty temporary directory gives the provider nothing to serve, so the request fails
        // with FAIL_REASON_FONT_NOT_FOUND. The property is cleared in finally so later tests see
        // the default directory.
        File noFonts = Files.createTempDirectory("no-fonts").toFile();
        System.setProperty("fontprovider.dir", noFonts.getPath());
        try {
            DialogFragment fonts = pickDownloadable();
            String failed = activity.getString(R.string.fontRequestFailedNoMessage,
                    FontsContractCompat.FontRequestCallback.FAIL_REASON_FONT_NOT_FOUND);
            // The snackbar is searched in the font dialog's own window, not the activity's.
            runUntil(() -> snackbarText(fonts) != null);
            assertEquals(failed, snackbarText(fonts));
            assertFalse(edited().contains("font1"));
        } finally {
            System.clearProperty("fontprovider.dir");
        }
    }

    static String snackbarText(DialogFragment dialog) {
        TextView text = dialog.getDialog().getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void aWidgetWithAStoredDownloadableFontIsDrawnWithIt() throws Exception {
        int widget = placeAndUpdate(MiClock4x4.class);
        // The 2000 ms settle lets the first drawing finish, so the baseline bitmap is the default
        // face.
        settle(2000);
        Bitmap plain = shownBitmap(widget);
        configured(widget)
                .putString("font1", "00Lato").commit();
        com.nordafen.miwidgets.clock.ClockWidget.updateWidget(context, widget);
        runUntil(() -> !plain.sameAs(shownBitmap(widget)));
        assertFalse("the clock is drawn in another face", plain.sameAs(shownBitmap(widget)));

        Typeface[] cached = new Typeface[1];
        // The assertion right after this call relies on the callback having run before requestFont
        // returns, which the widget's earlier fetch of Lato makes possible.
        FontLoader.requestFont(context, "name=Lato", new FontsContractCompat.FontRequestCallback() {
            @Override
            public void onTypefaceRetrieved(Typeface typeface) {
                cached[0] = typeface;
            }
        });
        assertNotNull("the font pass fetched the family", cached[0]);
    }

    Bitmap shownBitmap(int widget) {
        return ((BitmapDrawable) ((ImageView) shownImage(widget, R.id.asImage)).getDrawable()).getBitmap();
    }
}
