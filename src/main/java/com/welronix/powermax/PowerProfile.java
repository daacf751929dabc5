/*
 * Wraps a ProfileType and answers which device settings that profile controls: MAX controls all of
 * them, STD brightness and wifi, MIN wifi only, and CUSTOM whichever ones its SettingsPrefs
 * switches enable. It also converts between the enum, its constant-name string and a
 * string-resource label. Two profiles are equal when their types match.
 */
package com.welronix.powermax;

import android.content.Context;
import android.content.SharedPreferences;

public final class PowerProfile {

	/**
	 * Compares types only; a null argument throws NullPointerException.
	 */
	public boolean isSameAs (PowerProfile p) {

		return p.type == this.type;
	}
	
	public boolean matches (ProfileType aType) {

		return aType == this.type;
	}

	public boolean affectsBluetooth(SettingsPrefs settings) {

		return this.type == ProfileType.MAX || (this.type == ProfileType.CUSTOM && settings.getControlBlue()); 
	}

	public boolean affectsMobileData(SettingsPrefs settings) {

		return this.type == ProfileType.MAX || (this.type == ProfileType.CUSTOM && settings.getControl3G());
	}
	
	public boolean affectsGps(SettingsPrefs settings) {

		return this.type == ProfileType.MAX || (this.type == ProfileType.CUSTOM && settings.getControlGps());
	}
	
	public boolean affectsBrightness(SettingsPrefs settings) {

		return this.type == ProfileType.MAX || this.type == ProfileType.STD || (this.type == ProfileType.CUSTOM && settings.getControlBright());
	}

	public boolean affectsWifi(SettingsPrefs settings) {

		// Every non-CUSTOM type returns true here, MIN and STD included; only CUSTOM consults the
		// wifi switch.
		return this.type == ProfileType.CUSTOM ? settings.getControlWifi() : true;
	}

	public String toString() {
		
		return this.type.toString();
	}
	
	/**
	 * The index follows the order of buttonLabels, so MAX maps to 0 and CUSTOM to 3.
	 */
	public int getLabelIndex() {
        final int toReturn;
        switch(this.type) {
               case MAX:  toReturn = 0; break;
               case STD:  toReturn = 1; break;
               case MIN:  toReturn = 2; break;
               case CUSTOM: toReturn = 3; break;
               default:   toReturn = -1; break;
        }
        return toReturn;
	}
	
	 
	public ProfileType getType() {
		
		return this.type;
	}
	
	public PowerProfile(ProfileType theType) {
		
		this.type = theType;
	}
	
	/**
	 * Accepts exactly the constant names that toString produces, and the match is case-sensitive,
	 * so "MAX" gives MAX. Any other string throws IllegalArgumentException. A null string throws
	 * NullPointerException from the first equals call.
	 */
	public PowerProfile(String stringValue) {

		   if (stringValue.equals(maxKey)) {

				      this.type = ProfileType.MAX;
		   } else if (stringValue.equals(stdKey)) {

				      this.type = ProfileType.STD;
		   } else if (stringValue.equals(minKey)) {

				      this.type = ProfileType.MIN;
		   } else if (stringValue.equals(customKey)) {

				      this.type = ProfileType.CUSTOM;
		   } else {
			   
			      throw new IllegalArgumentException();
		   }

		}

	/**
	 * Neither preference argument is read; the result depends only on thisType.
	 */
	public static PowerProfile fromType(SharedPreferences appPrefs, SharedPreferences settingPrefs, ProfileType thisType) {
		
		return new PowerProfile(thisType);
	}
	
	public static PowerProfile fromName(SharedPreferences appPrefs, String profileName) {
		
		// The name must be a constant name, or the string constructor throws.
		return new PowerProfile(profileName);
	}
	
	public int getLabelResId () {
		
		// For example, STD gives index 1, which selects R.string.buttonrg2.
		return PowerProfile.buttonLabels[getLabelIndex()];
	}
	
	public String getLabel (Context context) {
		
		return context.getString(getLabelResId());
	}
	
	/**
	 * These cached enum names are the strings the string constructor matches against.
	 */
	private static final String maxKey = ProfileType.MAX.toString();
	private static final String stdKey = ProfileType.STD.toString();
	private static final String minKey = ProfileType.MIN.toString();
	private static final String customKey = ProfileType.CUSTOM.toString();
	private static final Integer[] buttonLabels = {R.string.buttonrg1, R.string.buttonrg2, R.string.buttonrg3, R.string.buttonrg4};
	
	/**
	 * This is the only state; it is set once by either constructor.
	 */
	private final transient ProfileType type;
}
