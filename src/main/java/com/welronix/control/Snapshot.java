/*
 * Immutable record of a timestamp with a title and a text, all set once in the constructor.
 */
package com.welronix.control;

final class Snapshot {

	public final long timestamp;

	public final String title;

	public final String text;

	public Snapshot(final long timestamp, final String title, final String text) {
		this.timestamp = timestamp;
		this.title = title;
		this.text = text;
	}
}
