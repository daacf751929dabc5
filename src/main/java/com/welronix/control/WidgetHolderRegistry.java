package com.welronix.control;

/**
 * Holds the one WidgetHolder that WidgetHolderFactory creates; null until it has run.
 */
final class WidgetHolderRegistry {

	static WidgetHolder holder;

	static WidgetHolder getInstance() {
		return holder;
	}
}
