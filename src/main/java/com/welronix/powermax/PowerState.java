package com.welronix.powermax;

/**
 * Defines a valid PowerMax application mode for determining installed preferences
 * 
 * Currently there are two modes: Lifeline and Normal
 *
 */
public enum PowerState
{
	/**
	 * The "normal", dormant state that lets the user go with their regular preferences/settings
	 */
	Normal ("GoNorm"),
	/**
	 * The power saving state
	 */
	Lifeline("GoLife");
	
	private final String name;
	private PowerState(String name)
	{
		this.name = name;
	}
	/**
	 * Returns the short code, which goes into the history log and analytics in place of the
	 * constant name.
	 */
	public String toString()
	{
		return name;
	}
	/**
	 * Whether a toggle from this mode needs the permission widgets: only the change out of Normal
	 * applies the selected profile, and every profile but MIN needs them.
	 */
	public boolean requiresPermissions(SettingsPrefs settings)
	{
		return this == Normal && !ProfileType.MIN.toString().equals(settings.prefs.getString("selector", ProfileType.MIN.toString()));
	}
}
