/*
 * Runs the editing screen for one home-screen widget: a preview area above a tabbed ViewPager of
 * preference pages. onCreate builds a working copy of the settings under the "edit" name suffix,
 * seeded from the stored settings (suffix ""), and then overlays any saved instance state.
 * finishWithResult copies the working copy back into the stored settings only on RESULT_OK. The
 * preview controller is built on each start while the widget exists and is torn down on stop.
 * Bitmap snapshots of the tabs and pager taken on pause become their backgrounds on resume. An
 * activity that implements WidgetObserver is told when the fragment attaches, finishes and
 * detaches.
 */
package com.nordafen.miwidgets.widgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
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
import com.nordafen.miwidgets.BaseActivity;
import com.nordafen.miwidgets.BaseFragment;
import com.nordafen.util.Utils;
import com.nordafen.util.log.Logger;
import com.nordafen.view.ConfirmDialogFragment;
import com.nordafen.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

abstract public class WidgetSettingsFragment extends BaseFragment implements WidgetSettingsHost,
		ConfirmDialogFragment.ButtonClickListener {

	private static final Logger LOG = new Logger("WidgetSettingsFragment");

	protected WidgetPreview preview;
	protected WidgetPreviewManager previewController;
	protected WidgetObserver activityListener;
	protected Widget.WidgetType widgetType;
	protected WidgetSettings widgetConfig;
	protected ViewGroup previewContainer;
	protected View collapsingToolbarLayout;
	protected int widgetId;
    protected ViewPager preferencesPager;
    protected TabLayout preferencesTabs;

	/**
	 * Created lazily, only when a context is available, and released as soon as it is switched
	 * off.
	 */
	private Utils.PendingDialog pendingDialog;
	/**
	 * Both snapshots belong to this fragment until onResume hands them to a BitmapDrawable. Until
	 * then they are recycled before new ones are taken, after the view is destroyed and when the
	 * title updates.
	 */
	private Bitmap tabsSnapshot;
	private Bitmap pagerSnapshot;
    /**
     * Set in onCreate and cleared by the first onStart, so the tap-target tour runs once per
     * fragment creation.
     */
    private boolean startPending;

	/**
	 * The type is stored by ordinal, and onCreate reads it back with values()[ordinal], so the
	 * enum order must match between writing and reading.
	 */
	public static WidgetSettingsFragment newInstance(WidgetSettingsFragment instance, Widget.WidgetType widgetType, int widgetId) {
		Bundle args = new Bundle();
		args.putInt("miwidgets.WidgsetSettingsFragment.widgetId", widgetId);
		args.putInt("miwidgets.WidgsetSettingsFragment.widgetType", widgetType.ordinal());
		instance.setArguments(args);

		return instance;
	}

	{
		// The instance initializer sets the superclass title resource before any lifecycle call.
		actionBarTitleRes = R.string.actionBarTitleSettings;
	}

	/**
	 * Existing tabs are retitled, missing ones are appended without selecting them, and extras are
	 * trimmed from the end. For example, 3 tabs and an adapter with 2 pages gives tabs 0 and 1
	 * retitled and tab 2 removed. Afterwards the tab matching the pager's current page is
	 * selected.
	 */
	private void syncTabs() {
        final PagerAdapter adapter = preferencesPager.getAdapter();
        int numOldItems = preferencesTabs.getTabCount();
        int numNewItems = adapter.getCount();
        for (int i = 0; i < numNewItems; i++) {
            if (i < numOldItems) {
                preferencesTabs.getTabAt(i).setText(adapter.getPageTitle(i));
            } else {
                TabLayout.Tab tab = preferencesTabs.newTab().setText(adapter.getPageTitle(i));
                preferencesTabs.addTab(tab, false);
            }
        }
        while (preferencesTabs.getTabCount() > numNewItems)
            preferencesTabs.removeTabAt(numNewItems);

        int selected = preferencesPager.getCurrentItem();
        if (selected >= 0 && preferencesTabs.getSelectedTabPosition() != selected)
            preferencesTabs.getTabAt(preferencesPager.getCurrentItem()).select();
    }

	private void recycleSnapshots() {
		if (this.tabsSnapshot != null) {
			this.tabsSnapshot.recycle();
			this.tabsSnapshot = null;
		}
		if (this.pagerSnapshot != null) {
			this.pagerSnapshot.recycle();
			this.pagerSnapshot = null;
		}
	}

	/**
	 * The height is capped at a third of the screen height converted to pixels. For example, if
	 * dpToPx returns 1440, the cap is 480, so a 600 px container sets a minimum of 480 and a 300
	 * px one keeps 300.
	 */
	private void updatePreviewHeight() {
		final View rootView = this.getView();
		if (rootView != null) {
			final Configuration configuration = this.getContext().getResources().getConfiguration();

			int size = this.previewContainer.getHeight();
			size = Math.min(size, Math.round(Utils.dpToPx(configuration.screenHeightDp) / 3.0f));

			this.collapsingToolbarLayout.setMinimumHeight(size);
		}
	}

	/**
	 * The update is posted, so the new minimum height is applied after the current layout pass
	 * rather than inside it.
	 */
	private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			v.post(new Runnable() {
						@Override
						public void run() {
							updatePreviewHeight();
						}
					}
			);
		}
	};

	@Override
	public void onPause() {
		// Snapshots are taken only while the fragment is visible. The drawing-cache bitmap belongs
		// to the view, so a mutable copy is kept. Any failure is swallowed and leaves that
		// snapshot null, and onResume then skips it.
		if (this.isVisible()) {
			this.recycleSnapshots();
			try {
				this.preferencesPager.setDrawingCacheEnabled(true);
				this.preferencesPager.buildDrawingCache();
				Bitmap bmp = this.preferencesPager.getDrawingCache();
				this.pagerSnapshot = bmp.copy(bmp.getConfig(), true);
			} catch (Throwable ignored) {}
			try {
				this.preferencesTabs.setDrawingCacheEnabled(true);
				this.preferencesTabs.buildDrawingCache();
				Bitmap bmp = this.preferencesTabs.getDrawingCache();
				this.tabsSnapshot = bmp.copy(bmp.getConfig(), true);
			} catch (Throwable ignored) {}
		}
        onPauseSettings();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
        // Subclasses are told before the working copy is released, so they can still read it.
        this.onSettingsClosed();
		if (this.widgetConfig != null) {
			this.widgetConfig.release();
            this.widgetConfig = null;
		}
		super.onDestroyView();
		// Snapshots are recycled after the superclass has torn the view down.
		this.recycleSnapshots();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		View rootView = inflater.inflate(R.layout.widget_settings_fragment, container, false);

		// updatePreviewHeight sets the collapsing toolbar layout's minimum height.
		this.collapsingToolbarLayout = rootView.findViewById(R.id.collapsingToolbarLayout);
		this.previewContainer = rootView.findViewById(R.id.previewContainer);
        this.preferencesPager = rootView.findViewById(R.id.preferences);
		this.preferencesTabs = rootView.findViewById(R.id.preferencesTabs);

		// The two listeners keep the selected tab and the shown page in step in both directions.
		this.preferencesPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) {}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				WidgetSettingsFragment.this.preferencesTabs.getTabAt(position).select();
			}
		});
        this.preferencesTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                WidgetSettingsFragment.this.preferencesPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
		return rootView;
	}

	/**
	 * nameSuffix selects the settings set: "edit" for the working copy and "" for the stored
	 * settings.
	 */
	abstract protected WidgetSettings createWidgetConfig(Context context, int widgetId, String nameSuffix);

    @Override
	public void onAttach(Context context) {
		super.onAttach(context);
        FragmentActivity activity = this.getActivity();
        // Only an activity implementing WidgetObserver receives onStarted, onUpdated and
        // onStopped calls.
        if (activity instanceof WidgetObserver) {
			this.activityListener = (WidgetObserver) activity;
			this.activityListener.onStarted(this);
		}
	}

	@Override
	public void onCreate(Bundle savedState) {
		// Missing arguments fall back to an invalid widget id and the CLOCK type.
		this.widgetId = this.getArguments().getInt("miwidgets.WidgsetSettingsFragment.widgetId",
				AppWidgetManager.INVALID_APPWIDGET_ID);
		this.widgetType = Widget.WidgetType.values()[this.getArguments().getInt("miwidgets.WidgsetSettingsFragment.widgetType",
				Widget.WidgetType.CLOCK.ordinal())];

		// The working copy is refilled from the stored settings on each onCreate. Saved state then
		// overrides it, so unsaved edits survive recreation.
		this.widgetConfig = this.createWidgetConfig(this.getActivity(), this.widgetId, "edit");
		this.widgetConfig.copyFrom(this.createWidgetConfig(this.getActivity(), this.widgetId, ""),
                false, true);

		if (savedState != null)
			widgetConfig.restoreState(savedState, "widgetSettings");
		super.onCreate(savedState);
		// onSettingsReady runs only after widgetConfig is built and restored.
		this.onSettingsReady();
		this.setHasOptionsMenu(true);
        this.startPending = true;
	}

	/**
	 * Both icons lead to validateAndFinish. Only the icon differs, depending on whether the widget
	 * exists.
	 */
	@Override
	public void configureActionBar(ActionBar actionBar) {
		if (hasValidWidget()) {
			actionBar.setHomeAsUpIndicator(R.drawable.ic_proceed);
		} else {
			actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.widget_settings, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onViewCreated(View view, Bundle savedState) {
		super.onViewCreated(view, savedState);
        // Expects the pager to have an adapter once the view is created. Each change in its page
        // set rebuilds the tabs.
        this.preferencesPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                syncTabs();
            }

            @Override
            public void onInvalidated() {}
        });
        this.syncTabs();
    }

	protected void setPendingDialogActive(boolean active) {
		if (active) {
			if (this.pendingDialog == null) {
				Context context = this.getContext();
				if (context != null)
					this.pendingDialog = new Utils.PendingDialog(context);
			}
		} else if (this.pendingDialog != null) {
			this.pendingDialog.release();
			this.pendingDialog = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The reset confirmation is shown only for an existing widget with a context. In both
		// cases the result of the superclass handler is returned.
		switch (item.getItemId()) {
			case android.R.id.home:
				this.validateAndFinish();
				return true;
			case R.id.reset:
				if (hasValidWidget()) {
					if (this.getContext() != null)
						ResetConfirmDialog.show(this.getChildFragmentManager());
				}
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onButtonClick(ConfirmDialogFragment dialog, int which) {
		// The payload identifies the reset dialog. Any button on it counts as handled, but a reset
		// is applied only on the positive button and only while the widget exists.
		if (ResetConfirmDialog.class.equals(dialog.payload)) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				if (this.hasValidWidget()) {
					this.widgetConfig.resetStyle().apply();
				}
			}
			return true;
		}

		return false;
	}

	protected abstract boolean widgetExists(int widgetId);

	/**
	 * False whenever the working copy is gone, for example after onDestroyView, even if the widget
	 * exists.
	 */
	protected boolean hasValidWidget() {
		return (this.widgetConfig != null) ? widgetExists(this.widgetId) : false;
	}

	/**
	 * configure either answers at once or returns PENDING and reports later through the callback,
	 * while the pending dialog stays visible. An immediate OK finishes with RESULT_OK, and any
	 * other immediate result cancels. A later non-OK result only hides the dialog and leaves the
	 * screen open.
	 */
	protected void validateAndFinish() {
			if (hasValidWidget()) {
				this.setPendingDialogActive(true);
				WidgetSettings.LoadResult result = this.widgetConfig.configure((BaseActivity) this.getActivity(), new WidgetSettings.ResultCallback() {
					@Override
					public void onResult(WidgetSettings.LoadResult result) {
						LOG.log("onValidationComplete(" + result + ")");
						WidgetSettingsFragment.this.setPendingDialogActive(false);
						if (result == WidgetSettings.LoadResult.OK) {
							WidgetSettingsFragment.this.finishWithResult(Activity.RESULT_OK);
						}
					}
				});
				if (result != WidgetSettings.LoadResult.PENDING) {
					this.setPendingDialogActive(false);
					if (result == WidgetSettings.LoadResult.OK) {
						this.finishWithResult(Activity.RESULT_OK);
					} else {
						this.finishWithResult(Activity.RESULT_CANCELED);
					}
				}
			} else {
				this.finishWithResult(Activity.RESULT_CANCELED);
			}
	}

	/**
	 * The order is create, addPreview, start, resume, and detachPreview undoes it in reverse.
	 * Nothing is attached when the host returns no controller. onStart calls this on every start,
	 * and onStop detaches each time, so previews do not pile up.
	 */
	protected void attachPreview() {
        if (this.previewContainer != null) {
            this.previewController = this.createPreviewController();
            if (this.previewController != null) {
                this.previewContainer.addOnLayoutChangeListener(this.layoutChangeListener);
                this.previewController.create(this.getActivity());

                this.preview = this.createPreview(this.previewContainer);
                if (this.preview != null)
                    this.previewController.addPreview(this.preview);

                this.previewController.start();
                this.previewController.resume();
            }
        }
	}

	protected void detachPreview() {
		if (this.previewController != null) {
			if (this.previewContainer != null)
				this.previewContainer.removeOnLayoutChangeListener(this.layoutChangeListener);
			this.previewController.pause();
			this.previewController.stop();
			if (this.preview != null)
				this.previewController.removePreview(this.preview);
			this.previewController.destroy();
			this.previewController = null;
		}
		this.preview = null;
	}

    @Override
    public WidgetSettings getWidgetConfig() {
        return this.widgetConfig;
    }

    abstract protected void onSettingsReady();

    abstract protected void onSettingsClosed();

    abstract protected void onPauseSettings();

    /**
     * On RESULT_OK the working copy is written into the stored settings (suffix "") and marked
     * configured. A cancel leaves the stored settings untouched. The observer is told in both
     * cases.
     */
    protected void finishWithResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK && this.hasValidWidget()) {
            WidgetSettings newSettings = this.createWidgetConfig(this.getActivity(), this.widgetId, "");
            newSettings.copyFrom(this.widgetConfig, true, true);
            newSettings.markConfigured();
        }
        if (this.activityListener != null)
            this.activityListener.onUpdated(this, resultCode);
    }

	@Override
	public void onDetach() {
		// Pairs with the onStarted call made in onAttach.
		if (this.activityListener != null)
			this.activityListener.onStopped(this);
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		if (this.widgetConfig != null)
			this.widgetConfig.saveState(savedState, "widgetSettings");
	}

	@Override
	public void onStart() {
		LOG.log("onStart()");
		super.onStart();
        if (this.startPending) {
            this.startPending = false;

            // The tour starts 200 ms after the first start and includes only the targets the
            // activity returns. continueOnCancel lets the sequence go on after one target is
            // dismissed.
            this.getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final BaseActivity activity = (BaseActivity)WidgetSettingsFragment.this.getActivity();
                    if (activity != null) {
                        Toolbar toolbar = activity.findViewById(R.id.toolbar);
                        if (toolbar != null) {
                            List<TapTarget> targets = new ArrayList<>();
                            TapTarget target;
                            if ((target = activity.showTapTargetForView(toolbar, R.id.background, 100,
                                    R.string.tapTargetBackgroundTitle, R.string.tapTargetBackgroundBody)) != null)
                                targets.add(target);
                            if ((target = activity.showTapTargetForView(toolbar, R.id.reset, 101,
                                    R.string.tapTargetResetTitle, R.string.tapTargetResetBody)) != null)
                                targets.add(target);
                            if ((target = activity.showTapTarget(toolbar, 200,
                                    R.string.tapTargetProceedTitle, R.string.tapTargetProceedBody)) != null)
                                targets.add(target);
                            if (!targets.isEmpty())
                                new TapTargetSequence(activity).targets(targets).continueOnCancel(true).start();
                        }
                    }
                }
            }, 200);
        }
		View view = this.getView();

		// The screen switches between the editor with its preview and the no-widget message. With
		// no widget, the collapsing toolbar loses its scroll flags and the app bar collapses
		// without animation.
		if (this.hasValidWidget()) {
			view.findViewById(R.id.collapsingToolbarLayout).setVisibility(View.VISIBLE);
			view.findViewById(R.id.noWidgetContainer).setVisibility(View.GONE);
			view.findViewById(R.id.preferencesContainer).setVisibility(View.VISIBLE);
			((AppBarLayout.LayoutParams)view.findViewById(R.id.collapsingToolbarLayout).getLayoutParams()).setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
			this.attachPreview();
		} else {
			ViewUtils.setHtmlWithLinks(this.getActivity(), (TextView)this.getView().findViewById(R.id.noWidget), this.getResources().getString(R.string.noWidget));

			view.findViewById(R.id.collapsingToolbarLayout).setVisibility(View.GONE);
			view.findViewById(R.id.noWidgetContainer).setVisibility(View.VISIBLE);
			view.findViewById(R.id.preferencesContainer).setVisibility(View.GONE);
			((AppBarLayout) view.findViewById(R.id.appBarLayout)).setExpanded(false, false);
			((AppBarLayout.LayoutParams)view.findViewById(R.id.collapsingToolbarLayout).getLayoutParams()).setScrollFlags(0);
			this.detachPreview();
		}
	}

	@Override
	public void onStop() {
		LOG.log("onStop()");
		this.detachPreview();
		super.onStop();
	}

	@Override
	public void onResume() {
		// The working copy is bound to the activity and any pending dialog is dropped before
		// snapshots are restored.
		if (this.widgetConfig != null)
			this.widgetConfig.onBind((BaseActivity)this.getActivity());
		this.setPendingDialogActive(false);
		try {
			if (this.tabsSnapshot != null) {
				Drawable oldBackground = this.preferencesTabs.getBackground();
				// The bitmap of a previous snapshot background is recycled before it is replaced.
				if (oldBackground instanceof BitmapDrawable)
					((BitmapDrawable)oldBackground).getBitmap().recycle();
				// The tabs are built anew from the pager's pages, on the page it still shows.
				this.preferencesTabs.removeAllTabs();
				this.syncTabs();
				Drawable background = new BitmapDrawable(this.getResources(), this.tabsSnapshot);
				// The field is cleared because the drawable now owns the bitmap, so
				// recycleSnapshots must not recycle it.
				this.tabsSnapshot = null;
				// The snapshot keeps the view's alpha. For example, alpha 0.5 gives
				// Math.round(127.5) = 128.
				background.setAlpha(Math.round(this.preferencesTabs.getAlpha() * 255));
				this.preferencesTabs.setBackground(background);
			}
		} catch (Throwable ignored) {}
		try {
			if (this.pagerSnapshot != null) {
				Drawable oldBackground = this.preferencesPager.getBackground();
				if (oldBackground instanceof BitmapDrawable)
					((BitmapDrawable)oldBackground).getBitmap().recycle();
				Drawable background = new BitmapDrawable(this.getResources(), this.pagerSnapshot);
				this.pagerSnapshot = null;
				background.setAlpha(Math.round(this.preferencesPager.getAlpha() * 255));
				this.preferencesPager.setBackground(background);
			}
		} catch (Throwable ignored) {}
		super.onResume();
	}

	@Override
	public void updateActionBarTitle() {
		// Drops any snapshots not yet used whenever the title is updated.
		this.recycleSnapshots();
		super.updateActionBarTitle();
	}

    /**
     * The class itself is passed as payload, which is how onButtonClick recognizes this dialog.
     */
    public static final class ResetConfirmDialog extends ConfirmDialogFragment {
        public ResetConfirmDialog() {
            super(ResetConfirmDialog.class, R.string.removeCustomizations,
                    R.string.yes, R.string.cancel);
        }

        public static void show(FragmentManager manager) {
            new ResetConfirmDialog().show(manager, ResetConfirmDialog.class.getName());
        }
    }
}
