package com.welronix.control;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

/**
 * Creates the single WidgetHolder and keeps its store in the given preferences, so that widgets
 * picked once are hosted again in later runs.
 */
public final class WidgetHolderFactory {

	private static final String STORE_KEY = "widgetstore";

	/**
	 * The first call creates the holder and restores the saved store from prefs; later calls return
	 * the same holder.
	 */
	public static synchronized WidgetHolder createHolder(final Context context, final SharedPreferences prefs) {
		if (WidgetHolderRegistry.holder == null) {
			final WidgetHolder holder = new WidgetHolder(context.getApplicationContext());
			try {
				holder.restoreStore((WidgetStore) ActivityLauncher.deserialize(prefs.getString(STORE_KEY, "")));
			} catch (final Exception e) {
				// Nothing saved yet, or unreadable: the holder starts empty and not loaded.
			}
			WidgetHolderRegistry.holder = holder;
		}
		return WidgetHolderRegistry.holder;
	}

	/**
	 * Saves the holder's picked widgets into the preferences file prefsName. True when there was
	 * something to save and it was written.
	 */
	public static synchronized boolean saveStore(final Context context, final String prefsName) {
		final WidgetHolder holder = WidgetHolderRegistry.holder;
		boolean saved = false;
		if ((holder != null) && (holder.store.count > 0)) {
			try {
				saved = PrefsUtils.save(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
						.putString(STORE_KEY, ActivityLauncher.serialize(holder.store)));
			} catch (final IOException e) {
			}
		}
		return saved;
	}
}
