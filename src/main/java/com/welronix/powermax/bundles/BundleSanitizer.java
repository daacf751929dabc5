package com.welronix.powermax.bundles;

import android.content.Intent;
import android.os.Bundle;

/**
 * Clears Intent or Bundle extras that cannot be read.
 */
public final class BundleSanitizer {

    /**
     * Sanitize the Intent's extras.
     * 
     * @param intent The intent to be sanitized. May be null.
     * @return true if the Intent was modified
     */
    public static boolean sanitizeIntent(final Intent intent) {
        // A null Intent has no extras to clear, so it is reported as unchanged.
        if (null == intent) {
            return false;
        }

        return sanitizeBundle(intent.getExtras());
    }

    /**
     * Sanitize a Bundle in case it contains a custom parcelable.
     * 
     * @param bundle May be null, in which case the method will return without taking any
     *            action.
     * @return true if the Bundle was modified
     */
    public static boolean sanitizeBundle(final Bundle bundle) {
        if (null == bundle) {
            return false;
        }

        try {
            /*
             * Calling Bundle.containsKey(null) forces the Bundle to be unparcelled, which throws
             * if it holds something that cannot be read.
             */
            bundle.containsKey(null);
            // No exception means every entry could be read; the Bundle is left as it was.
            return false;
        } catch (final Exception e) {
            // The whole Bundle is emptied, not just the bad entry, so later checks see no keys at
            // all.
            bundle.clear();
            return true;
        }
    }
}
