/*
 * GPS control used when no GPS provider exists; it always reads false and apply does nothing.
 */
package com.welronix.control;

import android.content.Context;

public class NullLocationControl extends LocationControl {

	public NullLocationControl(final Context context) {
		super(context, false, null);
	}

	@Override
	public boolean isGpsEnabled() {
		return false;
	}

	@Override
	protected void apply() {
	}
}
