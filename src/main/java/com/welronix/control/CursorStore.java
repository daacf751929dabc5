package com.welronix.control;

import android.content.ContentResolver;
import android.database.Cursor;

/**
 * Reads the sync switch from a kept cursor over the sync settings table. init requeries it and
 * flush deactivates it between mode changes; writes go through the resolver.
 */
class CursorStore extends ResolverStore {

	private final Cursor cursor;

	CursorStore(final ContentResolver resolver, final Cursor cursor) {
		super(resolver);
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
}
