package com.welronix.powermax.bundles;

import android.os.Bundle;

/**
 * Class for verifying the integrity of a plug-in Bundle.
 */
public final class LocaleBundleValidator
{

    /**
     * Method to verify the content of the bundle are correct.
     * <p>
     * This method will not mutate {@code bundle}.
     * 
     * @param bundle bundle to verify. May be null, which will always return false.
     * @return true if the Bundle is valid, false if the bundle is invalid.
     */
	public static boolean isValidLocaleBundle(final Bundle bundle)
	{
		// A Bundle cleared by BundleSanitizer lands here or fails the checks below, since it has
		// no keys.
		if (null == bundle)
		{
			return false;
		}

		// Both keys are checked by name before the count, so a bundle with two other keys is
		// rejected.
		if (!bundle.containsKey("com.welronix.powermax.extra.INT_STATE_CODE"))
		{
			return false;
		}
		
		if (!bundle.containsKey("com.welronix.powermax.extra.INT_VERSION_CODE"))
		{
			return false;
		}
		
		// one for each key/value pair, no more and no less
		if (2 != bundle.keySet().size())
		{
			return false;
		}

		/*
		 * Both keys must hold int values: reading them with two different defaults
		 * only gives the same result when the stored value is an int.
		 */
		if (bundle.getInt("com.welronix.powermax.extra.INT_STATE_CODE", 0) != bundle.getInt("com.welronix.powermax.extra.INT_STATE_CODE", 1))
		{
			return false;
		}
		
		if (bundle.getInt("com.welronix.powermax.extra.INT_VERSION_CODE", 0) != bundle.getInt("com.welronix.powermax.extra.INT_VERSION_CODE", 1))
		{
			return false;
		}
		
		// Only presence and int type are checked; callers must handle state codes outside the list
		// of states.
		return true;
	}
	
}
