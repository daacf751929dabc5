package com.welronix.control;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

/**
 * Used when the sync settings query gives no cursor: each init asks the resolver again, and a
 * failed read counts as off.
 */
class ResolverStore implements ToggleStore {

	final ContentResolver resolver;

	boolean enabled;

	ResolverStore(final ContentResolver resolver) {
		this.resolver = resolver;
	}

	@Override
	public void init() {
		this.enabled = false;
		final Cursor cursor = this.resolver.query(SYNC_SETTINGS_URI, new String[] { "value" }, "name=?", new String[] { SYNC_NAME }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					this.enabled = Boolean.parseBoolean(cursor.getString(0));
				}
			} finally {
				cursor.close();
			}
		}
	}

	@Override
	public void flush() {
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
		this.resolver.insert(SYNC_SETTINGS_URI, values);
		this.enabled = value;
	}
}
