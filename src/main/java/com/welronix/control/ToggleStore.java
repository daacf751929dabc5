package com.welronix.control;

import android.net.Uri;

/**
 * Backing store for the sync setting. SYNC_SETTINGS_URI is the old sync settings table, rows
 * of name and value.
 */
interface ToggleStore {

	Uri SYNC_SETTINGS_URI = Uri.parse("content://sync/settings");

	/** The row holding the automatic sync switch in that table. */
	String SYNC_NAME = "listen_for_tickles";

	void init();

	void flush();

	boolean isEnabled();

	void setEnabled(boolean value);
}
