package com.welronix.control;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * GSM data through the APN table: turning data off marks every APN name and type with the
 * SuffixCodec suffix, so no entry matches; turning it on removes the mark. Failures throw to
 * GsmDataControl.
 */
final class GsmSettings {

	private static final Uri APN_URI = Uri.parse("content://telephony/carriers");

	private final ContentResolver resolver;

	GsmSettings(final ContentResolver resolver) {
		this.resolver = resolver;
	}

	/**
	 * 1 when some APN is unmarked (data on), 0 when every one is marked.
	 */
	public int getState() {
		final Cursor cursor = this.resolver.query(APN_URI, new String[] { "apn" }, null, null, null);
		int state = 0;
		try {
			while (cursor.moveToNext()) {
				final String apn = cursor.getString(0);
				if ((apn == null) || !apn.endsWith(SuffixCodec.addSuffix(""))) {
					state = 1;
				}
			}
		} finally {
			cursor.close();
		}
		return state;
	}

	/**
	 * 1 unmarks every APN, 0 marks them (MMS types stay usable). True when all rows were written.
	 */
	public boolean setState(final int state) {
		final boolean enable = state == 1;
		final Cursor cursor = this.resolver.query(APN_URI, new String[] { "_id", "apn", "type" }, null, null, null);
		boolean result = true;
		try {
			while (cursor.moveToNext()) {
				final String apn = cursor.getString(1);
				final String type = cursor.getString(2);
				final boolean marked = (apn != null) && apn.endsWith(SuffixCodec.addSuffix(""));
				if (enable == marked) {
					final ContentValues values = new ContentValues();
					values.put("apn", enable ? SuffixCodec.removeSuffix(apn) : SuffixCodec.addSuffix(apn));
					values.put("type", enable ? SuffixCodec.removeSuffixFromList(type) : SuffixCodec.addSuffixToList(type, true));
					result &= this.resolver.update(APN_URI, values, "_id=?", new String[] { cursor.getString(0) }) > 0;
				}
			}
		} finally {
			cursor.close();
		}
		return result;
	}
}
