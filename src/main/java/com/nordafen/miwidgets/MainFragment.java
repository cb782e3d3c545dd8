/*
 * Abstract fragment that lists previews of the widgets a subclass registers, forwards the fragment
 * lifecycle to each widget's preview manager, and opens a widget's settings screen when its row is
 * tapped. onCreate gives two empty maps keyed by widget type to registerWidgets, then calls create
 * on every manager; onStart, onResume, onPause, onStop and onDestroy call start, resume, pause,
 * stop and destroy on each of them. onCreateView builds the list and its click handler, and
 * onResume fills the list from previewItems, switches between the list and a "no widgets" notice,
 * and schedules a one-time tap-target tour.
 */
package com.nordafen.miwidgets;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.nordafen.miclock.R;
import com.nordafen.miwidgets.widgets.Widget;
import com.nordafen.miwidgets.widgets.WidgetHolder;
import com.nordafen.miwidgets.widgets.WidgetHolder.WidgetListener;
import com.nordafen.miwidgets.widgets.WidgetPreviewManager;
import com.nordafen.miwidgets.widgets.WidgetPreviewRecyclerView;
import com.nordafen.miwidgets.widgets.WidgetSettingsFragment;
import com.nordafen.util.log.Logger;
import com.nordafen.view.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract public class MainFragment extends BaseFragment {
    private static final Logger log = new Logger("MiMainFragment");

    /**
     * Preview manager per widget type, filled by registerWidgets in onCreate; every lifecycle
     * callback loops over it, so it must stay non-null from onCreate until onDestroy sets it to
     * null.
     */
    private Map<Widget.WidgetType, WidgetPreviewManager> widgetControllers;

    /**
     * Listeners handed to the list on every resume; cleared and set to null in onDestroy.
     */
    private Map<Widget.WidgetType, WidgetListener> previewItems;

    /**
     * Makes the delayed tap-target tour run only on this instance's first onResume.
     */
    private boolean firstResume = true;

    public MainFragment() {
        // actionBarTitleRes is not declared here, so it is inherited from BaseFragment.
        actionBarTitleRes = R.string.actionBarTitleMain;
    }

    /**
     * Re-populate the list when data set has changed
     */
    private void updateEmptyState() {
        // widgetList is null before onCreateView and after onDestroyView, and then nothing here
        // runs.
        if (widgetList != null){
            // Toggle adapter and show/hide no list notice
            widgetList.setInteractive(false);
            // Runs on every onResume, so each listener is passed to addItem again on every resume.
            for (Map.Entry<Widget.WidgetType, WidgetListener> e : previewItems.entrySet()) {
                widgetList.addItem(e.getValue(), false);
            }

            // The adapter is notified once after all additions, and the count checked below is
            // read after that.
            widgetList.getAdapter().notifyDataSetChanged();

            View v = getView();
            // With zero items the list is hidden and the noWidgets container shown with
            // link-enabled HTML text; otherwise the reverse. The tour's second target later
            // depends on this visibility.
            if (widgetList.getAdapter().getItemCount() == 0) {
                TextView msgView = v.findViewById(R.id.noWidgets);
                ViewUtils.setHtmlWithLinks(getContext(), msgView, getResources().getString(R.string.noWidgets));
                widgetList.setVisibility(View.GONE);
                v.findViewById(R.id.noWidgetsContainer).setVisibility(View.VISIBLE);
            }
            else {
                widgetList.setVisibility(View.VISIBLE);
                v.findViewById(R.id.noWidgetsContainer).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        log.debug("onPause()");

        // Managers pause before the fragment's own onPause runs.
        for (Map.Entry<Widget.WidgetType, WidgetPreviewManager> e : widgetControllers.entrySet()) {
            e.getValue().pause();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        log.debug("onDestroy()");

        // Listeners are dropped first, then each manager is destroyed before the map is cleared;
        // any lifecycle call after this would meet null maps.
        previewItems.clear();
        previewItems = null;

        for (Map.Entry<Widget.WidgetType, WidgetPreviewManager> e : widgetControllers.entrySet()) {
            e.getValue().destroy();
        }

        widgetControllers.clear();
        widgetControllers = null;


        super.onDestroy();
    }

    /**
     * Preview list; set in onCreateView and set to null in onDestroyView.
     */
    private WidgetPreviewRecyclerView widgetList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.main_fragment_widgets, container, false);

        widgetList = v.findViewById(R.id.widgets);
        widgetList.setLayoutManager(new LinearLayoutManager(getContext()));
        widgetList.setOnItemClickListener(new WidgetPreviewRecyclerView.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, WidgetHolder widget) {
                // Assumes the host activity is a BaseActivity; while its settings are locked, a
                // tap does nothing.
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity.getSettings().isLocked()) return;

                WidgetSettingsFragment s = widget.createSettingsFragment(activity);
                // createSettingsFragment may return null, and then nothing opens.
                if (s != null) {
                    // The return value of newInstance is not used; the fragment committed below is
                    // s itself.
                    WidgetSettingsFragment.newInstance(s, widget.widgetInfo, widget.widgetId);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        activity.replaceFragment(s).commit();
                    }
                    else {
                        activity.replaceFragment(s).commit();
                    }
                }
            }
        });

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        log.debug("onCreate()");
        super.onCreate(savedInstanceState);

        // Fresh empty maps are built before registerWidgets fills them, and create then receives
        // the host activity for each manager.
        widgetControllers = new HashMap<>();
        previewItems = new HashMap<>();

        registerWidgets(widgetControllers, previewItems);

        for (Map.Entry<Widget.WidgetType, WidgetPreviewManager> e : widgetControllers.entrySet()) {
            e.getValue().create(getActivity());
        }

        // Needed for onCreateOptionsMenu to be called, which inflates widget_main.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.widget_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Hook called once per onCreate with two empty maps; the subclass puts a preview manager and a
     * list listener into them, keyed by widget type.
     */
    protected abstract void registerWidgets(Map<Widget.WidgetType, WidgetPreviewManager> widgetControllers, Map<Widget.WidgetType, WidgetListener> previewItems);

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        log.debug("onStart()");
        super.onStart();

        // Managers start after super.onStart and, in onStop, stop before super.onStop.
        for (Map.Entry<Widget.WidgetType, WidgetPreviewManager> e : widgetControllers.entrySet()) {
            e.getValue().start();
        }
    }

    @Override
    public void onStop() {
        log.debug("onStop()");

        for (Map.Entry<Widget.WidgetType, WidgetPreviewManager> e : widgetControllers.entrySet()) {
            e.getValue().stop();
        }

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Undoes the setInteractive(false) from updateEmptyState before the reference is dropped.
        if (widgetList != null){
            widgetList.setInteractive(true);
            widgetList = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        log.debug("onResume()");
        super.onResume();

        // Managers resume before the list is refilled and its empty state decided.
        for (Map.Entry<Widget.WidgetType, WidgetPreviewManager> e : widgetControllers.entrySet()) {
            e.getValue().resume();
        }

        updateEmptyState();

        if (firstResume) {
            firstResume = false;

            if (getView() != null) {
                // Runs 200 ms later, so the runnable checks the activity, toolbar and view again,
                // because the fragment may have lost any of them by then.
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseActivity activity = (BaseActivity) getActivity();
                        if (activity != null) {
                            Toolbar toolbar = activity.findViewById(R.id.toolbar);
                            if (toolbar != null) {
                                // showing tap targets
                                List<TapTarget> sequence = new ArrayList<>();

                                // Targets that come back null are skipped, so the sequence may
                                // hold zero, one or two targets.
                                TapTarget b = activity.showTapTargetForView(toolbar, R.id.background, 100,
                                        R.string.tapTargetBackgroundTitle, R.string.tapTargetBackgroundBody);
                                if (b != null) sequence.add(b);

                                View v = getView();
                                if (v != null) {
                                    v = v.findViewById(R.id.widgets);
                                    // The widgets target is added only when the list is visible,
                                    // that is, when updateEmptyState found at least one item.
                                    if (v != null && v.getVisibility() == View.VISIBLE) {
                                        TapTarget w = activity.showTapTargetOnView(v, 1,
                                                R.string.tapTargetWidgetsTitle, R.string.tapTargetWidgetsBody);
                                        if (w != null) sequence.add(w);
                                    }
                                }

                                if (!sequence.isEmpty()) {
                                    TapTargetSequence s = new TapTargetSequence(activity);
                                    // continueOnCancel(true) makes the sequence go on to the next
                                    // target when one is cancelled.
                                    s.targets(sequence)
                                            .continueOnCancel(true);
                                    s.start();
                                }
                            }
                        }

                    }
                }, 200);
            }
        }
    }

}
