package com.welronix.control;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;

/**
 * The master sync switch of ContentResolver, from API 5. The constructor throws below that, so
 * ToggleSetting falls back to the sync settings table.
 */
@TargetApi(Build.VERSION_CODES.ECLAIR)
class ProviderStore implements ToggleStore {

	ProviderStore(final Context context) {
		if (ActivityLauncher.getSdkVersion() < Build.VERSION_CODES.ECLAIR) {
			throw new UnsupportedOperationException("No master sync before API 5");
		}
	}

	@Override
	public void init() {
	}

	@Override
	public void flush() {
	}

	@Override
	public boolean isEnabled() {
		return ContentResolver.getMasterSyncAutomatically();
	}

	@Override
	public void setEnabled(final boolean value) {
		ContentResolver.setMasterSyncAutomatically(value);
	}
}
