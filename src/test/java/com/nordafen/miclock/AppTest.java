/*
 * Base class for the app's Robolectric tests. It plays the launcher's part: it places widgets,
 * starts the configure activity, reads a widget's stored settings and the image it shows, and
 * drives settings pages, dialogs and lists the way taps would. The looper helpers advance the main
 * looper while the render thread works in real time. Setup and teardown keep one test's render
 * thread from reaching into the next. Several helpers keep state in fields, so page must run
 * before edited, and openList before tap.
 */
package com.nordafen.miclock;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.util.Base64;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import com.nordafen.view.SectionedRecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.nordafen.miwidgets.clock.ClockWidgetBitmapContentProvider;
import com.nordafen.miwidgets.clock.ClockWidgetSettingsActivity;
import com.nordafen.miwidgets.clock.ClockWidgetSettingsFragment;
import com.nordafen.stubs.FontProviderStandIn;
import com.nordafen.util.Utils;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What every test of the app needs: the host's side of placing widgets, and a looper to wait on. */
abstract class AppTest {
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadowed widget manager, used to place widgets and to read the views they show.
     */
    final AppWidgetManager manager = AppWidgetManager.getInstance(context);

    /** Places a widget of the provider, as a launcher does, and sends it APPWIDGET_UPDATE. */
    @SuppressWarnings("unchecked")
    int placeAndUpdate(Class<?> provider) {
        // createWidget puts the widget on the widget_image layout. The update broadcast then lets
        // the provider render it as it would on a device.
        int id = shadowOf(manager).createWidget((Class<? extends AppWidgetProvider>) provider, R.layout.widget_image);
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(context, provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id});
        context.sendBroadcast(update);
        return id;
    }

    /** Sets the phone's next alarm clock, as an alarm app does. */
    void setNextAlarm(long atMillis) {
        ((android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setAlarmClock(
                new android.app.AlarmManager.AlarmClockInfo(atMillis, null),
                android.app.PendingIntent.getBroadcast(context, 0, new Intent("alarm"), 0));
    }

    /** Runs the main looper, for five seconds at most, until done holds; rendering runs on its own thread. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        // 500 steps of 10 ms give the five seconds. When time runs out it returns without failing,
        // so callers check the result themselves.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Installs the font provider stand-in (stubs/) as Google Play services' package, signed with
     * the prod certificate of the app's list, as Google's package is signed on a phone.
     */
    static void installFontProvider(Context context) {
        // The provider is registered twice: as an installed package, so package and signature
        // lookups find it, and as a Robolectric content provider under the same authority.
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.google.android.gms.fonts";
        provider.packageName = "com.google.android.gms";
        provider.name = FontProviderStandIn.class.getName();
        PackageInfo services = new PackageInfo();
        services.packageName = provider.packageName;
        services.applicationInfo = new ApplicationInfo();
        services.applicationInfo.packageName = provider.packageName;
        provider.applicationInfo = services.applicationInfo;
        services.providers = new ProviderInfo[]{provider};
        android.content.res.TypedArray sets = context.getResources().obtainTypedArray(R.array.com_google_android_gms_fonts_certs);
        // Takes the first certificate of the set at index 1 of the app's certificate array, then
        // decodes it from Base64 into the package's signature.
        String certificate = context.getResources().getStringArray(sets.getResourceId(1, 0))[0];
        sets.recycle();
        services.signatures = new Signature[]{new Signature(Base64.decode(certificate, Base64.DEFAULT))};
        shadowOf(context.getPackageManager()).installPackage(services);
        Robolectric.setupContentProvider(FontProviderStandIn.class, provider.authority);
    }

    /** Lets the main looper and the render thread run for the given time. */
    static void settle(int millis) throws InterruptedException {
        // Each of the millis/10 steps moves the main looper's clock on 10 ms and sleeps 10 ms.
        // settle(205) runs 20 steps, and anything under 10 runs none.
        for (int i = 0; i < millis / 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Lays the view out at the width, as tall as its content wants. */
    static <V extends View> V laidOut(V view, int width) {
        // The height cap of 20000 lets the content choose its own height.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, width, view.getMeasuredHeight());
        return view;
    }

    /** The launcher's widget list, laid out on a phone-wide screen. */
    static RecyclerView widgetList(Activity activity) {
        // Laid out 1080 pixels wide; the activity must have a RecyclerView with the id widgets.
        return laidOut(activity.<RecyclerView>findViewById(R.id.widgets), 1080);
    }

    /** Starts the widget's stored settings as configured ones, for the caller to add to. */
    SharedPreferences.Editor configured(int widgetId) {
        // Nothing is written until the caller commits or applies the returned editor.
        return store(widgetId, "").edit().putBoolean("isConfigured", true).putInt("version", 2);
    }

    /** Clears the picture the widget shows, so that a wait sees the next redraw. */
    void forgetShownImage(int widgetId) {
        ((ImageView) shadowOf(manager).getViewFor(widgetId).findViewById(R.id.asImage)).setImageDrawable(null);
    }

    /** Taps the preference's row, as a user does, and returns the dialog it opens. */
    static DialogFragment openDialog(PreferenceFragmentCompat page,
                                                             String key) throws InterruptedException {
        // Only dialogs that are showing count, so one left from an earlier tap does not match. The
        // first showing preference dialog wins.
        page.findPreference(key).performClick();
        settle(200);
        for (Fragment f : page.getFragmentManager().getFragments()) {
            if (f instanceof PreferenceDialogFragmentCompat
                    && ((DialogFragment) f).getDialog().isShowing()) {
                return (DialogFragment) f;
            }
        }
        throw new AssertionError("no dialog for " + key);
    }

    /** The image view with the id once the widget shows a picture in it, else null. */
    View awaitView(int widgetId, int viewId) throws InterruptedException {
        // Returns null when no image shows within five seconds.
        runUntil(() -> shownImage(widgetId, viewId) != null);
        return shownImage(widgetId, viewId);
    }

    View shownImage(int widgetId, int viewId) {
        View view = shadowOf(manager).getViewFor(widgetId);
        View found = view == null ? null : view.findViewById(viewId);
        // Null when the widget has no view yet, the id is missing, the view is not an ImageView,
        // or it has no drawable.
        return found instanceof ImageView && ((ImageView) found).getDrawable() != null ? found : null;
    }

    /**
     * Robolectric quits every looper but the main one after a test: the app's render thread starts
     * anew. The system creates the bitmap provider before the app runs.
     */
    @Before
    public void startRenderThreadAnew() throws Exception {
        // Setting these three static fields of Utils to null drops the thread and handlers kept
        // from the last test, whose looper Robolectric has quit.
        for (String name : new String[]{"backgroundThread", "backgroundHandler", "mainHandler"}) {
            Field field = Utils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Robolectric.setupContentProvider(ClockWidgetBitmapContentProvider.class, "com.nordafen.miclock");
        installFontProvider(context);
        // The app targets SDK 28, where clear() calls no preference listener with a null key;
        // SDK 35 turns that change on for every target unless told otherwise.
        android.compat.Compatibility.setBehaviorChangeDelegate(new android.compat.Compatibility.BehaviorChangeDelegate() {
            @Override
            public boolean isChangeEnabled(long changeId) {
                return changeId != 119147584L;
            }
        });
    }

    /**
     * A redraw still running on the render thread when Robolectric resets the app under it can
     * abort the JVM in native graphics: each test lets the thread finish what it has before it ends.
     */
    @After
    public void letTheRenderThreadFinish() throws Exception {
        Field field = Utils.class.getDeclaredField("backgroundHandler");
        field.setAccessible(true);
        // A posted countdown runs only after all work queued before it. The second pass covers
        // work that the first batch queued in turn. A null handler means no render thread has
        // started.
        for (int pass = 0; pass < 2; pass++) {
            android.os.Handler handler = (android.os.Handler) field.get(null);
            if (handler == null) return;
            java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            handler.post(done::countDown);
            runUntil(() -> done.getCount() == 0);
        }
    }

    /**
     * Set by configure, so a test can drive the activity's lifecycle afterwards.
     */
    org.robolectric.android.controller.ActivityController<ClockWidgetSettingsActivity> configureScreen;

    /** The launcher starts the configure activity for a widget it has just placed. */
    ClockWidgetSettingsActivity configure(int widgetId) throws InterruptedException {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClassName(context, ClockWidgetSettingsActivity.class.getName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // setup takes the activity through create, start and resume. settle then gives the first
        // render 500 ms.
        configureScreen = Robolectric.buildActivity(ClockWidgetSettingsActivity.class, intent).setup();
        settle(500);
        return configureScreen.get();
    }

    SharedPreferences store(int widgetId, String copy) {
        // Example: widget 7 with copy "edit" opens CLOCK.1.7edit, while an empty copy opens the
        // file that configured writes.
        return context.getSharedPreferences("CLOCK.1." + widgetId + copy, Context.MODE_PRIVATE);
    }

    /**
     * The activity must be a support FragmentActivity with the editor in R.id.content, or the
     * casts throw.
     */
    static ClockWidgetSettingsFragment editor(Activity activity) {
        return (ClockWidgetSettingsFragment) ((android.support.v4.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(R.id.content);
    }

    static List<String> tabs(Activity activity) {
        TabLayout tabs = activity.findViewById(R.id.preferencesTabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        return titles;
    }

    /** Selects the tab with the title, as a tap on it does, and returns its page's fragment. */
    static <T extends Fragment> T openTab(Activity activity, String title, Class<T> type) throws InterruptedException {
        ((ViewPager) activity.findViewById(R.id.preferences)).setCurrentItem(tabs(activity).indexOf(title), false);
        settle(300);
        // The first child fragment of the type whose user-visible hint is set is taken as the
        // selected page.
        for (Fragment page : editor(activity).getChildFragmentManager().getFragments()) {
            if (type.isInstance(page) && page.getUserVisibleHint()) return type.cast(page);
        }
        throw new AssertionError("no page " + title);
    }

    static void clickDialogButton(Fragment owner, String tag, int which) throws InterruptedException {
        // The dialog is looked up by tag among owner's child fragments. which is a DialogInterface
        // button constant such as BUTTON_POSITIVE.
        DialogFragment dialog = (DialogFragment) owner.getChildFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        ((AlertDialog) dialog.getDialog()).getButton(which).performClick();
        settle(300);
    }

    static ImageView preview(Activity activity) {
        // The preview must be the container's first child and an ImageView.
        return (ImageView) ((ViewGroup) activity.findViewById(R.id.previewContainer)).getChildAt(0);
    }

    int id;
    ClockWidgetSettingsActivity activity;

    /** The editor of a freshly placed widget, on the page with the tab's title. */
    PreferenceFragmentCompat page(String tab) throws InterruptedException {
        // Sets id and activity, which edited and later helpers read.
        id = placeAndUpdate(MiClock4x4.class);
        activity = configure(id);
        return openTab(activity, tab, PreferenceFragmentCompat.class);
    }

    SharedPreferences edited() {
        // The widget's "edit" copy, for the widget that page placed, so page must have run first.
        return store(id, "edit");
    }

    /** The dialog's list, which is the root of its layout. */
    static <T extends View> T find(DialogFragment dialog, Class<T> type) {
        // Searches the whole window, from its decor view down.
        return find(dialog.getDialog().getWindow().getDecorView(), type);
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Searches depth-first in child order, checking the view itself first, and returns null
        // when nothing matches.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Set by openList and read by tap.
     */
    RecyclerView list;

    /** Opens the preference's dialog and lays out its list of sections. */
    SectionedRecyclerView.SectionedAdapter openList(PreferenceFragmentCompat page, String key,
                                                    Class<? extends RecyclerView> type) throws InterruptedException {
        // Keeps the list for tap, laid out 700 pixels wide so that its rows get view holders.
        list = laidOut(find(openDialog(page, key), type), 700);
        return (SectionedRecyclerView.SectionedAdapter) list.getAdapter();
    }

    /** Taps the list's row and returns the item it shows. */
    Object tap(int position) throws InterruptedException {
        // The item is read before the click, since the click may change or close the list. The row
        // must be among those laid out, because findViewHolderForAdapterPosition returns null for
        // others.
        Object item = ((SectionedRecyclerView.SectionedAdapter) list.getAdapter()).getItemAt(position);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle(200);
        return item;
    }

    static void useDefault(DialogFragment dialog) throws InterruptedException {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(200);
    }
}
