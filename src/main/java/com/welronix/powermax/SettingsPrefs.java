/*
 * Reads and writes the app's option flags and levels in one SharedPreferences, and builds the
 * options dialog from them. createOptionsDialog gathers the current values as checks and appends
 * stored levels to the labels, and OptionsChoiceListener sends each tap back to a setter or to one
 * of the handle methods. Those open an uncancelable slider whose save listener stores the value,
 * or remove the key when unchecked. Either way the old dialog is dismissed and a new one built, so
 * checks and labels are reread from preferences.
 */
package com.welronix.powermax;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welronix.control.PrefsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsPrefs {
	/**
	 * Created lazily by getEditor and then reused for every write, so all setters commit through
	 * the same editor.
	 */
	private SharedPreferences.Editor editor = null;
	final SharedPreferences prefs;

	public SettingsPrefs(SharedPreferences p) {
		prefs = p;
	}

	public boolean getSbarNote() {
		return prefs.getBoolean("sbarnote", true);
	}

	public boolean getPlays() {
		return prefs.getBoolean("plays", true);
	}

	public boolean getVibra() {
		return prefs.getBoolean("cvibra", true);
	}

	/**
	 * Dim, timeout and reminder level count as on only while their key exists; unchecking removes
	 * the key rather than storing false.
	 */
	public boolean hasDim() {
		return prefs.contains("cdim");
	}

	public boolean hasTimeout() {
		return prefs.contains("ctimo");
	}

	/**
	 * True only when level is strictly below the stored "atabl" value. An unset value counts as 40,
	 * so level 39 gives true and 40 gives false.
	 */
	public boolean isBelowThreshold(float level) {
		float val = prefs.getFloat("atabl", 40f);
		return Float.compare(level, val) < 0;
	}

	public int getDim() {
		// Returns -1 when unset, which buildExtraLabels uses to leave the dim label bare.
		return prefs.getInt("cdim", -1);
	}

	public int getTimeout() {
		// Defaults to 10 when unset, though buildExtraLabels checks hasTimeout before showing it.
		return prefs.getInt("ctimo", 10);
	}

	public boolean getAnim() {
		return prefs.getBoolean("canim", true);
	}

	public boolean getUpdateNag() {
		return prefs.getBoolean("cupdnag", true);
	}

	public boolean getService() {
		return prefs.getBoolean("cservice", true);
	}

	public boolean getSfwfEnabled() {
		return prefs.getBoolean("csfwf", false);
	}

	public boolean hasReminderLevel() {
		return prefs.contains("atabl");
	}

	public boolean getControlBlue() {
		return prefs.getBoolean("controlblue", false);
	}

	public boolean getControlWallpaper() {
		return prefs.getBoolean("controlwallp", false);
	}

	public boolean getControlBright() {
		return prefs.getBoolean("controlbright", false);
	}

	public boolean getControl3G() {
		return prefs.getBoolean("control3G", false);
	}

	public boolean getControlGps() {
		return prefs.getBoolean("controlgps", false);
	}

	public boolean getControlWifi() {
		return prefs.getBoolean("controlwifi", true);
	}

	public boolean setSbarNote(boolean value) {
		return getEditor().putBoolean("sbarnote", value).commit();
	}

	public boolean setPlays(boolean value) {
		return getEditor().putBoolean("plays", value).commit();
	}

	public boolean setVibra(boolean value) {
		return getEditor().putBoolean("cvibra", value).commit();
	}

	public boolean setAnim(boolean value) {
		return getEditor().putBoolean("canim", value).commit();
	}

	public boolean setUpdateNag(boolean value) {
		return getEditor().putBoolean("cupdnag", value).commit();
	}

	/**
	 * The service is started or stopped first; a SecurityException from that call is ignored and
	 * the flag is still committed.
	 */
	public boolean setService(boolean value, Context c) {
		try {
			Intent i = new Intent(c, BootService.class);
			if (value) {
				c.startService(i);
			} else {
				c.stopService(i);
			}
		} catch (SecurityException e) {
		}
		return getEditor().putBoolean("cservice", value).commit();
	}

	public boolean setSfwf(boolean value) {
		return getEditor().putBoolean("csfwf", value).commit();
	}

	public boolean setControlBlue(boolean value) {
		return getEditor().putBoolean("controlblue", value).commit();
	}

	public boolean setControlWallpaper(boolean value) {
		return getEditor().putBoolean("controlwallp", value).commit();
	}

	public boolean setControlBright(boolean value) {
		return getEditor().putBoolean("controlbright", value).commit();
	}

	public boolean setControl3G(boolean value) {
		return getEditor().putBoolean("control3G", value).commit();
	}

	public boolean setControlGps(boolean value) {
		return getEditor().putBoolean("controlgps", value).commit();
	}

	public boolean setControlWifi(boolean value) {
		return getEditor().putBoolean("controlwifi", value).commit();
	}

	/**
	 * Removes seven keys so their getters fall back to defaults; canim, csfwf, ctimo and the
	 * control flags keep their values.
	 */
	public void resetDefaults() {
		getEditor().remove("cservice").remove("cupdnag").remove("cvibra").remove("cdim").remove("sbarnote")
				.remove("plays").remove("atabl").commit();
	}

	final SharedPreferences.Editor getEditor() {
		if (editor == null) {
			editor = prefs.edit();
		}
		return editor;
	}

	/**
	 * Builds the option labels from R.array.extralabels, appending the current level to items 1, 4
	 * and 5: reminder percent, dim percent and timeout seconds.
	 */
	private CharSequence[] buildExtraLabels(Context c) {
		Resources r = c.getResources();
		List<String> items = new ArrayList<String>(Arrays.asList(r.getStringArray(R.array.extralabels)));
		String reminderSuffix = "";
		try {
			// A non-float value under atabl throws ClassCastException, caught below so the
			// reminder label stays bare; only a level above 0 is shown, truncated, so 40.0 gives
			// 40%.
			float reminderLevel = prefs.getFloat("atabl", -1);
			if (Float.compare(reminderLevel, 0) > 0) {
				reminderSuffix = Integer.toString((int) reminderLevel).concat("%");
			}
		} catch (ClassCastException e) {
		}

		items.set(1, items.get(1).concat(reminderSuffix));
		int dimValue = getDim();
		if (dimValue > -1) {
			// Scales the stored dim value against 255 with integer division; 47 gives 4700 / 255 =
			// 18%.
			items.set(4, items.get(4).concat(Integer.toString(dimValue * 100 / 255).concat("%")));
		}
		if (hasTimeout()) {
			items.set(5, items.get(5).concat(Integer.toString(getTimeout())).concat(r.getString(R.string.seconds)));
		}
		return items.toArray(new CharSequence[] { "" });
	}

	public AlertDialog createOptionsDialog(Context context) {
		// The order of these checks must match the labels and the indexes OptionsChoiceListener
		// switches on.
		boolean[] checkedItems = { getSbarNote(), hasReminderLevel(), getPlays(), getVibra(), hasDim(), hasTimeout(),
				getAnim(), getUpdateNag(), getService(), getSfwfEnabled() };
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle(R.string.optionsbutton);
		b.setMultiChoiceItems(buildExtraLabels(context), checkedItems, new OptionsChoiceListener(this, context));
		return b.create();
	}

	/**
	 * Cancels notification 1009 whatever the choice. Checking opens a slider from 5 to 95 percent
	 * whose save button stores the level through ReminderLevelSaveListener; unchecking removes
	 * atabl at once and rebuilds the options dialog.
	 */
	public void handleReminderChoice(boolean isChecked, final Context context, final AlertDialog alertDialog) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (null != notificationManager) {
			notificationManager.cancel(1009);
		}
		if (isChecked) {
			final Dialog dialog = new Dialog(context);
			dialog.setContentView(R.layout.timeout_dialog);
			dialog.setTitle(R.string.reminderactslidertitle);
			// Not cancelable, so the slider closes only through its save button, which also
			// reopens the options dialog.
			dialog.setCancelable(false);

			Button timeoutbutton = (Button) dialog.findViewById(R.id.timeoutbutton);
			SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.timeoutSeekingBar);
			final TextView labelTV = (TextView) dialog.findViewById(R.id.timeoutvalue);
			seekBar.setMax(90); // values run from 5 to 95 percent
			seekBar.setKeyProgressIncrement(5);
			seekBar.setProgress(35); // starts at 40 percent
			seekBar.setOnSeekBarChangeListener(new PercentSeekListener(this, labelTV));
			// Set by hand because setProgress ran before the listener was attached, so the
			// listener never saw it.
			labelTV.setText(Integer.toString(40).concat("%"));
			timeoutbutton.setOnClickListener(new ReminderLevelSaveListener(this, seekBar, dialog, alertDialog, context));
			dialog.show();
		} else {
			PrefsUtils.save(getEditor().remove("atabl"));
			alertDialog.dismiss();
			createOptionsDialog(context).show();
		}
	}

	/**
	 * Returns true when the slider is shown, or the commit result when the dim key is removed.
	 */
	public boolean handleDimChoice(boolean isChecked, final Context context, final AlertDialog alertDialog) {
		boolean retval = false;
		if (isChecked) {
			final Dialog dialog = new Dialog(context);
			dialog.setContentView(R.layout.dim_dialog);
			dialog.setTitle(R.string.dimslidertitle);
			dialog.setCancelable(false);

			Button button = (Button) dialog.findViewById(R.id.dimbutton);
			SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.dimSeekingBar);
			// Progress 0 to 237 becomes 18 to 255 once DimSaveListener adds 18; the start value 29
			// becomes 47.
			seekBar.setMax(237);
			seekBar.setProgress(29);
			button.setOnClickListener(new DimSaveListener(this, seekBar, dialog, alertDialog, context));
			// finally, show slider to user!
			dialog.show();
			retval = true;
		} else {
			retval = getEditor().remove("cdim").commit();
			alertDialog.dismiss();
			createOptionsDialog(context).show();
		}
		return retval;
	}

	/**
	 * Same flow as handleDimChoice for the timeout, with a 5 to 120 second slider saved by
	 * TimeoutSaveListener.
	 */
	public boolean handleTimeoutChoice(boolean isChecked, final Context context, final AlertDialog alertDialog) {
		boolean retval = false;
		if (isChecked) {
			// show slider...
			final Dialog dialog = new Dialog(context);
			dialog.setContentView(R.layout.timeout_dialog);
			dialog.setTitle(R.string.timeoutslidertitle);
			dialog.setCancelable(false);

			Button timeoutbutton = (Button) dialog.findViewById(R.id.timeoutbutton);
			SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.timeoutSeekingBar);
			final TextView labelTV = (TextView) dialog.findViewById(R.id.timeoutvalue);
			seekBar.setMax(120 - 5); // subtract 5 for the minimum value
			seekBar.setKeyProgressIncrement(5);
			seekBar.setProgress(10); // display this value at the beginning
			seekBar.setOnSeekBarChangeListener(new ValueSeekListener(this, labelTV));
			// Matches the initial progress 10 plus 5, set by hand since the listener is attached
			// after setProgress.
			labelTV.setText(Integer.toString(15));
			timeoutbutton.setOnClickListener(new TimeoutSaveListener(this, seekBar, dialog, alertDialog, context));
			dialog.show();
			retval = true;
		} else {
			retval = getEditor().remove("ctimo").commit();
			alertDialog.dismiss();
			createOptionsDialog(context).show();
		}
		return retval;
	}

}
