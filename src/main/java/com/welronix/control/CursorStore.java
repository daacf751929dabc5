package com.welronix.control;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

/**
 * Reads the sync switch from a kept cursor over the sync settings table. init requeries it and
 * flush deactivates it between mode changes; writes go through the resolver.
 */
class CursorStore implements ToggleStore {

	private final ContentResolver resolver;

	private final Cursor cursor;

	private boolean enabled;

	CursorStore(final ContentResolver resolver, final Cursor cursor) {
		this.resolver = resolver;
		this.cursor = cursor;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void init() {
		this.cursor.requery();
		// A missing row reads as off.
		this.enabled = false;
		while (this.cursor.moveToNext()) {
			if (SYNC_NAME.equals(this.cursor.getString(0))) {
				this.enabled = Boolean.parseBoolean(this.cursor.getString(1));
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void flush() {
		this.cursor.deactivate();
	}

	@Override
	public boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public void setEnabled(final boolean value) {
		final ContentValues values = new ContentValues();
		values.put("name", SYNC_NAME);
		values.put("value", Boolean.toString(value));
		this.resolver.insert(uri, values);
		this.enabled = value;
	}
}
