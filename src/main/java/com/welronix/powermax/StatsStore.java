package com.welronix.powermax;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.text.format.DateUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * StatsStore handles all the loading, saving, and monitoring
 *  of the available information in the app's two rolling
 *  averages of battery drain rate.
 */
public class StatsStore implements Serializable {
	
	/** Strong reference to Android's global shared settings/preferences */
	private final transient SharedPreferences prefs;
	
	/** Strong pointer to this application's context */
	private final transient Context context;
	
	/** Strong reference to the most recent copy of LifeMode's stats */
	private RollingAverage lifeCache = null;
	
	/** Stores when the LifeMode cache was last loaded or flushed */
	private transient long lifeCacheTime = 0;
	
	/** Strong reference to the most recent copy of NormalMode's stats */
	private RollingAverage normalCache = null;
	
	/** Stores when the NormalMode cache was last loaded or flushed */
	private transient long normalCacheTime = 0;
	
	/**
	 * Minimum improvement ratio before it is stored as the best improvement.
	 */
	private static final Double minImprovement = 3.0;
	
	/**
	 * Provides access to global preferences, and a context
	 *  to use for reading and writing internal storage.
	 *  
	 * @param prefs Android's shared preferences
	 * @param context A context to use for accessing internal storage
	 */
	public StatsStore(SharedPreferences prefs, Context context) {
		// Only the two caches are serialized. prefs, context and cache times are transient, so a
		// deserialized store has null prefs and context.
		this.prefs = prefs;
		this.context = context;
	}
	
	/**
	 * If the correct stats are already in memory, then
	 *  those stats will be used.  If not, then the
	 *  file is loaded up from app internal storage.  If
	 *  that's not available for whatever reason, a new
	 *  rolling average is created and returned.
	 * 
	 * @param plugged Plugged state of the phone; AC selects
	 *  life mode stats, anything else normal mode stats
	 * @return The request rolling average, newly created if necessary
	 */
	private RollingAverage loadStats(int plugged) {
		
		RollingAverage stats;
		
		// Only AC selects life stats; USB, 0 and -1 all use normal stats.
		boolean useLifeStats = (plugged == BatteryManager.BATTERY_PLUGGED_AC);
		
		// Check if appropriate stats cached already
		if (useLifeStats && (lifeCache != null)) {
			stats = lifeCache;
		}
		else if (!useLifeStats && (normalCache != null)) {
			stats = normalCache;
		}
		// Else we had to load file
		else {
			String fileName = useLifeStats ? "lifestats" : "normalstats";
			
			// The File wrapper yields the bare name; openFileInput rejects names with path
			// separators.
			File statsFile = new File(fileName);
			
			try (FileInputStream fileStream = context.openFileInput(statsFile.toString())) {
				ObjectInputStream inStream = new ObjectInputStream(fileStream);
				stats = (RollingAverage)inStream.readObject();
			}
			catch (Exception e) {
				// Any failure (no file, unreadable data, incompatible class) starts a fresh
				// average, which replaces the stored one at the next flush.
				stats = new RollingAverage(500);
			}
			
			if (useLifeStats) {
				lifeCache = stats;
				// The load time counts as a flush, so a freshly loaded cache isn't written for an
				// hour unless forced.
				lifeCacheTime = System.currentTimeMillis();
			}
			else {
				normalCache = stats;
				normalCacheTime = System.currentTimeMillis();
			}
		}
		return stats;
	}
	
	/**
	 * Convenience method to load both stats into memory
	 * @return This store
	 */
	public StatsStore loadBoth() {
		// Any non-AC value selects normal stats.
		loadStats(0);	// Normal Stats
		loadStats(BatteryManager.BATTERY_PLUGGED_AC);		// Life Stats
		return this;
	}
	
	/**
	 * Flushes the outputs to disk every hour or whenever
	 *  requested.
	 *  
	 * @param force Whether to force a flush regardless of time elapsed
	 */
	public void flushStats(boolean force) {
		
		// Check if need to flush anything based on value passed in
		//  OR has been an hour since last flush
		boolean flushLife   = force || ((System.currentTimeMillis() - lifeCacheTime) > DateUtils.HOUR_IN_MILLIS),
				flushNormal = force || ((System.currentTimeMillis() - normalCacheTime) > DateUtils.HOUR_IN_MILLIS);
	    
	    // A null cache is skipped. The time advances only after a
	    // successful save, so a failed save is retried on the next call.
	    if (flushLife && (lifeCache != null) && saveStats(lifeCache, "lifestats")) {
	    	lifeCacheTime = System.currentTimeMillis();
	    }
	    
	    if (flushNormal && (normalCache != null) && saveStats(normalCache, "normalstats")) {
	    	normalCacheTime = System.currentTimeMillis();
	    }
	}
	
	/**
	 * Save the given outputToSave to the file named filename.
	 *  
	 * @param outputToSave The object to write out
	 * @param filename The internal storage file to write to
	 * @return True if the object was successfully serialized and flushed
	 */
	private boolean saveStats(RollingAverage outputToSave, String filename) {
		
		boolean flushSuccess = false;
		File statsFile = new File(filename);
		
		// MODE_PRIVATE overwrites any existing file of that name.
		try (FileOutputStream fileStream = context.openFileOutput(statsFile.toString(), Context.MODE_PRIVATE)) {
			ObjectOutputStream outStream = new ObjectOutputStream(fileStream);
			outStream.writeObject(outputToSave);
			// sync forces the written bytes to storage before close.
			fileStream.getFD().sync();
			flushSuccess = true;
		}
		catch (Exception e) {}
		
		// Any exception during the write returns false.
		return flushSuccess;
	}
	
	/**
	 * True if and only if the two states provided are valid to
	 * be recorded - they are in the same battery status
	 * (discharging or not charging), the same plugged value,
	 * the new level is below the saved one, the saved state is
	 * newer than startTime, and both levels are within bounds.
	 * 
	 * @param newState The state just read from the battery
	 * @param savedState The state saved at the previous check, to compare newState against
	 * @param startTime The earliest acceptable time that the record
	 *  being tested must take place at
	 * @return True if all conditions for recording stats were met,
	 *  false otherwise.
	 */
	public static boolean isValidSample(BatteryState newState, BatteryState savedState, long startTime) {
		
		// Neither state may be null. The new state must be discharging or not charging, and
		// since the statuses must match, so must the saved one. The 9.5 and 90.5 bounds are
		// inclusive, and the saved timestamp must be strictly after startTime.
		return ((newState.status == BatteryManager.BATTERY_STATUS_DISCHARGING) ||
				(newState.status == BatteryManager.BATTERY_STATUS_NOT_CHARGING)) &&
				
			    // Make sure the two events have the same battery status
			    (newState.status == savedState.status) &&
				// Make sure the new level is below the saved one
				(Float.compare(newState.levelPercent, savedState.levelPercent) < 0) &&
				
				// Make sure that it's plugged in the same way
				 (newState.plugged == savedState.plugged) &&
				
				// Make sure that we aren't considering stale events
				 (savedState.timestamp > startTime) &&
				
				// Check that both samples are between 9.5% and 90.5%
				 (Float.compare(newState.levelPercent, 9.5f) >= 0) &&
				 (Float.compare(newState.levelPercent, 90.5f) <= 0) &&
				 (Float.compare(savedState.levelPercent, 9.5f) >= 0) &&
				 (Float.compare(savedState.levelPercent, 90.5f) <= 0);
	}
	
	/**
	 * Adds the rate between the two states to the matching rolling
	 *  average, flushes it if due, and stores the current average,
	 *  sample count and level delta in the shared preferences.
	 *  
	 * @param newState The state just read from the battery
	 * @param savedState The state saved at the previous check
	 */
	public void recordSample(BatteryState newState, BatteryState savedState) {
		
		// Unit in %/ms
		double perf = (double)(savedState.levelPercent - newState.levelPercent) /
										(newState.timestamp - savedState.timestamp);
		
		// Stats are chosen by the new state's plugged value, AC meaning life stats. The rate
		// uses double division, so equal timestamps give an infinite or NaN sample.
		RollingAverage stats = loadStats(newState.plugged);
		
		stats.addSample(perf, System.currentTimeMillis(), (byte)0);
		
		// If we have a new pending life/normal stat, then save it
		flushStats(false);
		
		// Preference keys reuse the file names, with "_count" for the sample count. battdelta
		// truncates toward zero, e.g. a 1.8 point change stores 1.
		String outputFile = (newState.plugged == BatteryManager.BATTERY_PLUGGED_AC)
				? "lifestats" : "normalstats";
		
		// Store the latest results for reading through preferences
		prefs.edit()
						.putFloat(outputFile, (float)stats.average())
						.putLong(outputFile + "_count", stats.getSampleCount().intValue())
						.putInt("battdelta", (int)(savedState.levelPercent - newState.levelPercent))
						.commit();
	}
	
	/**
	 * Load up the requested performance stat by name from storage.
	 *  A filter is applied so only valid measurements are read
	 *  out.  Validation requires a battery level delta greater
	 *  than 0 and more than 30 (normal) or 15 (life) measurements
	 *  divided by that delta.
	 * 
	 * @param key The preference name to read out (either normal or life)
	 * @param settings Global Android preferences
	 * @return A stat container wrapping up the queried stat, if it was a valid stat
	 */
	private static StatValue readStat(String key, SharedPreferences settings) {
		
		// -1 means never recorded, which always fails the count test.
		long sampleCount = settings.getLong(key + "_count", -1);
		StatValue value = new StatValue();
		
		// Only return results if have all necessary metrics
		int batteryDelta = settings.getInt("battdelta", 1);
		
		// Integer division: a delta of 1 needs over 30 normal or 15 life samples, a delta of 2
		// over 15 or 7. A delta above 30 needs just one normal sample. A missing battdelta reads
		// as 1, and any other key never gets a value.
		if ((batteryDelta > 0) && 
			( (key.equals("normalstats") && (sampleCount > (30 / batteryDelta))) ||
		      (key.equals("lifestats")   && (sampleCount > (15 / batteryDelta))) ) ) {
			  value.setValue(settings.getFloat(key, 0f));
		}
		
		return value;
	}
	
	/**
	 * If both life and normal stats have valid entries stored in
	 *  Android's settings "database", then this method returns the
	 *  quotient of dividing the normal mode drain rate average by the
	 *  life mode one. The quotient is also stored as the best improvement
	 *  if it exceeds the minimum and the previous best.
	 * 
	 * @param settings Shared preferences to read the two stat entries from
	 * @return Quotient of avg_normal/avg_life, representing improvement of Life mode
	 * @throws ModeException If either life or normal mode stats are not set yet
	 */
	public static Double computeImprovement(SharedPreferences settings) {
		
		StatValue normal = readStat("normalstats", settings);
		StatValue life = readStat("lifestats", settings);
		
		if (normal.isSet() && life.isSet()) {
			// A life average of 0 gives Infinity or NaN rather than throwing.
			Double improvement = normal.getValue() / life.getValue();
			// bestimp is replaced only by a ratio above 3.0 that also beats the stored best.
			if ((improvement.compareTo(minImprovement) > 0) &&
				(improvement.compareTo((double)settings.getFloat("bestimp", 0f)) > 0)) {
				settings.edit().putFloat("bestimp", improvement.floatValue()).commit();
			}
			return improvement;
		}
		else {
			// ModeException is unchecked, so it isn't declared. The first two flags say which of
			// normal and life stats were valid.
			throw new ModeException(normal.isSet(), life.isSet(), false);
		}
	}
}
