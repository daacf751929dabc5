/*
 * Hosts app widgets in a RelativeLayout built here so that code can reach their views. startPick
 * allocates a widget id and launches the system picker. handlePickResult checks the picked
 * provider, creates the host view and records it in a WidgetStore under a tag the caller supplies,
 * up to 16 entries. getWidgetView looks a view up by that tag, and restoreStore rebuilds the views
 * for a saved store. A text report of each step builds up and is returned by getReport.
 */
package com.welronix.control;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class WidgetHolder {

	private final AppWidgetManager widgetManager;

	private final AppWidgetHost widgetHost;

	private final RelativeLayout layout;

	private final RelativeLayout.LayoutParams layoutParams;

	private final Context context;

	/**
	 * The views, widgetIds and viewIds arrays run in parallel and are filled at index count, so
	 * the entries below count are the stored ones.
	 */
	public WidgetStore store;

	/**
	 * Provider of the most recently picked widget, or null when the pick returned no widget info.
	 */
	public ComponentName provider;

	private String report = "";

	/**
	 * Set by restoreStore; it is true only after a saved store has been rebuilt without error.
	 */
	private boolean loaded = false;

	WidgetHolder(final Context context) {

		this.widgetManager = AppWidgetManager.getInstance(context);
		this.context = context;
		// Host id 1969 identifies this host to the AppWidgetManager; widget ids allocated below
		// belong to it.
		this.widgetHost = new AppWidgetHost(context, 1969);
		// Listening lets the hosted views receive updates from their providers.
		this.widgetHost.startListening();

		this.store = new WidgetStore();

		this.layout = new RelativeLayout(context);
		this.layout.setMinimumHeight(800);
		this.layout.setMinimumWidth(480);

		this.layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	}

	@SuppressWarnings("rawtypes")
	public void startPick(final Activity activity, final ArrayList customInfo, final ArrayList customExtras) {
		// The picker binds this id; handlePickResult deletes it when the pick is cancelled or
		// returns the wrong provider.
		final int widgetId = this.widgetHost.allocateAppWidgetId();

		this.appendReport(String.format("WidgetID=%d\n", widgetId));

		final Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
		pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO, customInfo);
		pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS, customExtras);

		// handlePickResult recognises the result by this same request code.
		activity.startActivityForResult(pickIntent, 7456345);
	}

	/**
	 * Returns true only when a widget from expectedProvider is picked and stored under a tag not
	 * already in use; every other path returns false.
	 */
	public boolean handlePickResult(final int requestCode, final int resultCode, final Intent data,
			final ComponentName expectedProvider, final int widgetTag) {
		if (requestCode == 7456345) {

			this.appendReport(String.format("handlePickResult good requestCode result=%d\n", resultCode));

			if (resultCode == Activity.RESULT_OK) {
				// A missing id extra yields -1, which the cleanup further down skips.
				final int widgetId = data.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

				final AppWidgetProviderInfo widgetInfo = this.widgetManager.getAppWidgetInfo(widgetId);

				this.provider = (widgetInfo != null) ? widgetInfo.provider : null;

				this.appendReport(String.format("Received Widget='%s'\n", (widgetInfo != null) ? widgetInfo.provider
						.flattenToString() : "null"));

				// The view is created and added to the layout before the overflow and duplicate
				// checks below.
				if ((widgetInfo != null) && widgetInfo.provider.equals(expectedProvider)) {

					final AppWidgetHostView widgetView = this.widgetHost.createView(this.context, widgetId, widgetInfo);
					widgetView.setLayoutParams(this.layoutParams);
					widgetView.setId(widgetTag);
					this.layout.addView(widgetView);

					this.appendReport(String.format("Received WidgetView='%s'\n", widgetView.toString()));

					boolean isDup = false;
					final int numWidgets = this.store.count;

					// 16 matches the size of the views array that restoreStore allocates.
					if (numWidgets >= 16) {
						this.appendReport("store has overflowed\n");
						return false;
					}

					if (numWidgets > 0) {
						// Every stored tag is compared; for example, with count 2, tags 1001 and
						// 1003, and a new tag 1003, the pick is a duplicate and nothing is stored.
						for (int i = 0; i < numWidgets; i++) {
							if (this.store.viewIds[i] == widgetTag) {
								this.appendReport("dup tag rx\n");
								isDup = true;
							}
						}
					}

					if (!isDup) {
						// The new entry goes at index count and then count grows; for example,
						// count 0 fills slot 0 and becomes 1.
						this.store.views[numWidgets] = widgetView;
						this.store.widgetIds[numWidgets] = widgetId;
						this.store.viewIds[numWidgets] = widgetTag;
						this.store.count++;
						return true;
					}
				} else {
					this.appendReport("User pick not matching\n");
					// A wrong or unknown widget has its allocated id released, so the id is not
					// left held by this host.
					if (widgetId != -1) {
						// remove the bad hold
						try {
							this.widgetHost.deleteAppWidgetId(widgetId);
						} catch (Exception e) { /* noop */
						}
					}
				}

			} else {
				try {
					// A cancelled pick may still carry the id; data can be null, and the catch
					// absorbs that.
					final int widgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
					if (widgetId != -1) {
						this.widgetHost.deleteAppWidgetId(widgetId);
					}
				} catch (Exception e) { /* noop */
				}
			}
		}
		return false;
	}

	public View getWidgetView(final int tag) {
		int i = 0;
		View view = null;
		// Each slot of viewIds is scanned and a later match replaces an earlier one; the result is
		// the host view's first child.
		for (final int id : this.store.viewIds) {
			if (id == tag) {
				view = this.store.views[i].getChildAt(0);
			}
			i++;
		}
		return view;
	}

	public void restoreStore(final WidgetStore store) {
		// Restoring only goes into an empty store; the if below repeats the check when assertions
		// are off.
		assert this.store.count == 0;
		boolean hasError = false;
		if (this.store.count == 0) {

			if (store.count > 0) {

				// We need to create the views first
				store.views = new AppWidgetHostView[16];
				// Each slot of a fresh 16-slot views array gets a newly created host view for the
				// saved widget id and tag.
				for (int i = 0, numWidgets = store.count; i < numWidgets; i++) {
					final int widgetId = store.widgetIds[i];
					final AppWidgetProviderInfo widgetInfo = this.widgetManager.getAppWidgetInfo(widgetId);
					// A widget id the manager no longer knows counts as an error, but the loop
					// still continues with the rest.
					if (widgetInfo != null) {
						try {
							final AppWidgetHostView widgetView = this.widgetHost.createView(this.context, widgetId,
									widgetInfo);

							widgetView.setLayoutParams(this.layoutParams);
							widgetView.setId(store.viewIds[i]);
							this.layout.addView(widgetView);

							store.views[i] = widgetView;

						} catch (Exception e) {
							hasError = true;
						}
					} else {
						hasError = true;
					}
				}

				// The saved store is adopted only if every view was rebuilt; otherwise the current
				// empty store stays, while the views already added remain in the layout.
				if (!hasError) {
					this.store = store;

				}
			} else {
				// An empty saved store also leaves the holder not loaded.
				hasError = true;
			}
		} else {
			hasError = true;
		}

		this.loaded = !hasError;
	}

	public boolean isLoaded() {
		return this.loaded;
	}

	public boolean hasWidgetCount(final int size) {
		// A count of zero never matches, even when size is 0.
		return (this.store.count > 0) && (this.store.count == size);
	}

	private void appendReport(final String string) {
		this.report = this.report.concat(string);
	}

	public String getReport() {
		// The end marker is added to the returned string only; the stored report is left
		// unchanged.
		return this.report.concat("REPORT END\n");
	}

}
