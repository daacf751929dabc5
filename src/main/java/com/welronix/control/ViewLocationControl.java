/*
 * Toggles GPS by finding a child view inside a widget held by the shared WidgetHolder and calling
 * performClick on it. The view is looked up again on each apply, so it reflects whichever widgets
 * the holder has stored at that moment.
 */
package com.welronix.control;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class ViewLocationControl extends LocationControl {
	
	final WidgetHolder widgetHolder;

	public ViewLocationControl(final Context context, final boolean state, final LocationManager manager) {
		super(context, state, manager);
		this.widgetHolder = WidgetHolderRegistry.getInstance();
	}
	
	private View findGpsToggle() {
		View gpsToggle;
		try {
			// If tag 1001 has no view, the widget under tag 1003 is used instead: its child at
			// index 1 holds the toggles, and the toggle is taken at index 2 instead of 4.
			View toggles = this.widgetHolder.getWidgetView(1001);
			int childIndex;

			if (toggles == null) {
				toggles = ((ViewGroup) this.widgetHolder.getWidgetView(1003)).getChildAt(1);
				childIndex = 2;
			} else {
				childIndex = 4;
			}
			Log.d("GingerGPSControl", "ViewGroup=" + toggles);
			gpsToggle = ((ViewGroup) toggles).getChildAt(childIndex);
			Log.d("GingerGPSControl", "View=" + gpsToggle.toString());
		} catch (final Exception e) {
			gpsToggle = null;
		}
		return gpsToggle;
	}
	
	@Override
	protected void apply() {		
		final View gpsToggle = this.findGpsToggle();
		if (gpsToggle != null) {
			final boolean result = gpsToggle.performClick();
			Log.d("GingerGPSControl", "performClick=" + Boolean.toString(result));
		}
	}
}
