/*
 * Walks the user through picking a short list of widget providers one at a time so a widget holder
 * can store them, and reports from a static method whether that setup is done. A static table of
 * rows is turned once into a cached array of component specs, keeping only rows whose receiver is
 * installed and attaching a matching installed provider's label and icon; checkStatus and onCreate
 * both fill that cache. The activity shows the spec at currentIndex, launches a pick request when
 * the image, text or continue button is tapped, and in onActivityResult hands the result to the
 * holder and advances. After the last spec it tries to save the store, may set RESULT_OK and
 * finishes after a delay, while back press either finishes or offers to email a report.
 */
package com.welronix.powermax;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.welronix.control.ActivityLauncher;
import com.welronix.control.LocationControl;
import com.welronix.control.WidgetHolder;
import com.welronix.control.WidgetHolderFactory;

import java.util.LinkedList;
import java.util.List;

public class PermissionsActivity extends Activity {
	/**
	 * Each row's five values are passed positionally to the ComponentSpec constructor, so adding
	 * or reordering a column means changing loadPermissionItems too; row order is also the order
	 * the user is walked through.
	 */
	private final static int[][] permissionEntries = { {
		R.drawable.perm_gps_hint,
		R.string.perm_txt_gps,
		R.string.perm_pkg_gps,
		R.string.perm_cls_gps,
		1001
	}, {
		R.drawable.perm_gps_samsung_hint,
		R.string.perm_txt_gps_samsung,
		R.string.perm_pkg_gps_samsung,
		R.string.perm_cls_gps_samsung,
		1003
	}, {
		R.drawable.powermax_icon,
		R.string.perm_txt_htcnet,
		R.string.perm_pkg_htcnet,
		R.string.perm_cls_htcnet,
		1002
	} };

	/**
	 * Null until loadPermissionItems first runs, then holds only the rows whose receiver was
	 * found, in table order, and may be empty; shared by checkStatus and every instance.
	 */
	private volatile static ComponentSpec[] permissionItems = null;

	/**
	 * Gains one line per found receiver (flattened component name plus its hint text) and a
	 * separator after the build, and ends up in the emailed report.
	 */
	static volatile String permissionReport = "";

	/**
	 * Needs no UI. For example, if two of the three receivers are installed and the holder's
	 * hasWidgetCount accepts 2, the result is Ready; a loaded holder that does not accept the
	 * count gives NeedReconfig, and an unloaded one NeedConfig.
	 */
	public static PowerStatus checkStatus ( final Context ctx, final SharedPreferences pref ) {
		PowerStatus status;

		// Only SDK versions above Froyo (8) with GPS support need the widgets. Otherwise the list
		// is never loaded here.
		if (ActivityLauncher.getSdkVersion() > Build.VERSION_CODES.FROYO && LocationControl.isGpsSupported(ctx)) {
			loadPermissionItems(ctx);

			if (permissionItems.length > 0) {
				final WidgetHolder holder = WidgetHolderFactory.createHolder(ctx, pref);
				if (holder.hasWidgetCount(permissionItems.length)) status = PowerStatus.Ready;
				else if (holder.isLoaded()) {
					// Widget not complete
					status = PowerStatus.NeedReconfig;
				}
				else {
					status = PowerStatus.NeedConfig;
				}
			}
			else {
				status = PowerStatus.CantFind;
			}

			// Checked after the other branches, so it overrides even Ready for this one product.
			if ("lge_bryce".equalsIgnoreCase(Build.PRODUCT)) {
				// This product is not supported
				status = PowerStatus.CantFind;
			}
		}
		else {
			// Older SDKs or devices without GPS support do not need this
			status = PowerStatus.NotNeeded;
		}

		return status;
	}

	/**
	 * The null check makes this a one-time build: later calls reuse the cached array, so receivers
	 * installed afterwards are not seen while the class stays loaded.
	 */
	private static void loadPermissionItems ( final Context ctx ) {
		if (permissionItems == null) {
			final List<ComponentSpec> list = new LinkedList<ComponentSpec>();
			// Build the list for the first time
			final PackageManager pm = ctx.getPackageManager();

			final List<AppWidgetProviderInfo> widgets = AppWidgetManager.getInstance(ctx).getInstalledProviders();
			final int widgetsCount = widgets.size();

			for (int i = 0; i < permissionEntries.length; ++i) {
				final ComponentSpec spec = new ComponentSpec(permissionEntries[i][0], permissionEntries[i][1],
					permissionEntries[i][2], permissionEntries[i][3], permissionEntries[i][4]);

				try {
					ComponentName cn = spec.toComponentName(ctx);

					// getReceiverInfo throws NameNotFoundException for an absent component,
					// jumping to the catch before the spec is added to the list or the report.
					pm.getReceiverInfo(cn, 0); // Check that receiver exists

					// The loop does not break, so if more than one provider matched, the last
					// match's label and icon would win.
					for (int j = 0; j < widgetsCount; ++j) {
						AppWidgetProviderInfo widget = widgets.get(j);
						// When no installed provider matches, providerLabel stays null and
						// providerIconResId stays 0. showItem then falls back to the row's own
						// drawable and text.
						if (widget.provider.equals(cn)) {
							spec.providerLabel = widget.label;
							spec.providerIconResId = widget.icon;
						}
					}

					list.add(spec);
					permissionReport += cn.flattenToString() + String
							.format("='%s'\n", ctx.getString(spec.hintTextResId));
				}
				catch (final PackageManager.NameNotFoundException ex) {
					// Receiver not installed; skip this entry
				}
			}

			// Assigned only after every row was checked, so permissionItems stays null until the
			// full array exists.
			permissionItems = list.toArray(new ComponentSpec[list.size()]);
			permissionReport += "----\n\n";
		}
	}

	ImageView helpImage = null;
	TextView helpText = null;
	LinearLayout helpContainer = null;
	private Button continueButton = null;
	private Button helpVideoButton = null;
	/**
	 * Index of the spec on screen; it advances only after a correct pick and equals
	 * permissionItems.length once all are done. Both the tap listener and onActivityResult
	 * synchronize on the activity around it.
	 */
	private int currentIndex = 0;
	WidgetHolder config = null;
	/**
	 * Chooses the intro or repair message of dialog 1; overwritten from the launching intent in
	 * onCreate.
	 */
	private boolean firstSetup = true;
	/**
	 * Set after the last pick so back presses are ignored while the delayed finish is pending.
	 */
	private boolean finished = false;
	boolean sendReport = false;
	/**
	 * Only read by onBackPressed to decide whether to log the abandon event.
	 */
	boolean allGranted = false;

	public final View.OnClickListener helpVideoClickListener = new View.OnClickListener() {
		@Override
		public void onClick ( final View v ) {
			FlurryAgent.logEvent("UserWatchesTutorialVideo");
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://tutorial.example/permissions-video")));
		}
	};

	/**
	 * Shared by the image, the text and the continue button. The index check keeps taps after the
	 * last spec from reading past the array; if the spec's intent cannot be built, a short toast
	 * is shown and the index stays put.
	 */
	public final View.OnClickListener helpClickListener = new View.OnClickListener() {
		@Override
		public void onClick ( final View v ) {
			synchronized (PermissionsActivity.this) {
				if (currentIndex < permissionItems.length) {
					final Intent intent;
					try {
						intent = permissionItems[currentIndex].toIntent(PermissionsActivity.this);
						startActivityForResult(intent, 7456345);
						FlurryAgent.logEvent("UserPerformsPermissionGrantAction");
					}
					catch (final PackageManager.NameNotFoundException e) {
						Toast.makeText(PermissionsActivity.this, R.string.permfail,
							Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};

	/**
	 * Posted on helpImage after the last pick, so the activity finishes 2000 ms later.
	 */
	private final Runnable finishTask = new Runnable() {
		@Override
		public void run () {
			finish();
		}
	};

	/**
	 * The controls start disabled in onCreate, so the positive button is what makes them usable;
	 * any other button closes the activity.
	 */
	private final DialogInterface.OnClickListener introDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick ( final DialogInterface dlg, final int id ) {
			if (id == DialogInterface.BUTTON_POSITIVE) {
				setControlsEnabled(true);
			}
			else {
				finish();
			}

			dlg.dismiss();
		}
	};

	/**
	 * Sets RESULT_OK before finishing, so the caller sees success whatever onActivityResult set
	 * earlier.
	 */
	private final DialogInterface.OnClickListener doneDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick ( final DialogInterface dlg, final int id ) {
			setResult(RESULT_OK);
			finish();
			dlg.dismiss();
		}
	};

	/**
	 * Uses emailBody filled in onBackPressed just before dialog 3 is shown, finishes this
	 * activity, then opens a chooser for the plain-text send intent.
	 */
	private final DialogInterface.OnClickListener emailDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick ( final DialogInterface dlg, final int id ) {
			FlurryAgent.logEvent("UserConfirmsSending");
			dlg.dismiss();
			final Intent it = new Intent(android.content.Intent.ACTION_SEND);
			it.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "permission-reports@mail.example" });
			it.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
			it.putExtra(android.content.Intent.EXTRA_SUBJECT, "Powermax HTC Permission Report");
			it.setType("text/plain");
			finish();
			startActivity(Intent.createChooser(it, "Send Mail..."));
		}
	};

	/**
	 * Null until onBackPressed builds it on the report path.
	 */
	protected String emailBody;

	private void showItem ( final ComponentSpec item ) {
		// A providerIconResId of 0 means no provider icon was found, so the bundled hint drawable
		// is shown. Otherwise the icon is loaded from the receiver's package.
		if (item.providerIconResId == 0) {
			helpImage.setImageResource(item.hintImageResId);
		}
		else {
			final PackageManager pm = getPackageManager();
			// The icon id belongs to the receiver's package, so it is resolved there rather than
			// in this app; PackageManager.getDrawable returns null if it cannot be found.
			final Drawable icon = pm.getDrawable(item.toComponentName(this).getPackageName(),
				item.providerIconResId, null);
			helpImage.setImageDrawable(icon);
		}

		// Label and icon are set together by the same match in loadPermissionItems, so the text
		// falls back to the hint exactly when no provider matched.
		if (item.providerLabel == null) {
			helpText.setText(item.hintTextResId);
		}
		else {
			helpText.setText(item.providerLabel);
		}
	}

	/**
	 * The four views are always toggled together; onCreate disables them so nothing can be tapped
	 * until the intro dialog is answered.
	 */
	void setControlsEnabled ( final boolean enabled ) {
		helpImage.setEnabled(enabled);
		helpText.setEnabled(enabled);
		continueButton.setEnabled(enabled);
		helpVideoButton.setEnabled(enabled);
	}

	@Override
	protected void onCreate ( final Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		// With no installed receivers the activity finishes at once without setting a result.
		loadPermissionItems(this);

		if (permissionItems.length == 0) {
			finish();
		}
		else {
			// Kept so onActivityResult can tell whether the user picked this app's own widget
			// instead of the expected one.
			widgetComponent = new ComponentName(this, WidgetApp.class);
			// The preferences name matches the one later passed to saveStore, so the holder and
			// the save use the same store.
			config = WidgetHolderFactory.createHolder(this, getSharedPreferences("com.welronix.powermax.PowerMaxAct", Context.MODE_PRIVATE));
			setContentView(R.layout.permissions);

			helpContainer = (LinearLayout) findViewById(R.id.permissionhelpall);
			helpImage = (ImageView) findViewById(R.id.permissionhelp);
			helpImage.setOnClickListener(helpClickListener);
			helpText = (TextView) findViewById(R.id.permissionhelptext);
			helpText.setOnClickListener(helpClickListener);

			// Must follow the lookups of helpImage and helpText, which showItem writes to.
			showItem(permissionItems[currentIndex]);

			continueButton = (Button) findViewById(R.id.ButtonCont);
			continueButton.setOnClickListener(helpClickListener);
			helpVideoButton = (Button) findViewById(R.id.ButtonHelpVideo);
			helpVideoButton.setOnClickListener(helpVideoClickListener);
			setControlsEnabled(false);

			// Bundle.getBoolean returns false for a missing key, which selects the repair message.
			firstSetup = getIntent().getExtras().getBoolean(
				"com.welronix.powermax.PermissionsActivity.BT");
			// Dialog 1 is not cancelable, so only its two buttons close it.
			showDialog(1);
		}
	}

	@Override
	public void onBackPressed () {
		if (!finished) {
			// The report is the described package, the static permission report and the holder's
			// own report, in that order.
			if (sendReport) {
				emailBody = ActivityLauncher.describePackage(this, "com.welronix.powermaxkey") + permissionReport +
						config.getReport();
				showDialog(3);
			}
			else {
				if (!allGranted) {
					FlurryAgent.logEvent("UserAbandonPermissionsGrant");
				}
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult ( final int requestCode, final int resultCode, final Intent data ) {
		// Only the request code used by helpClickListener is handled; other results are ignored.
		if (7456345 == requestCode) {
			synchronized (PermissionsActivity.this) {
				if (currentIndex < permissionItems.length) {
					// The holder checks the returned widget against the current spec's component
					// and order; true means the expected widget was picked.
					final boolean picked = config.handlePickResult(requestCode, resultCode,
						data, permissionItems[currentIndex].toComponentName(this),
						permissionItems[currentIndex].order);

					if (picked) {
						final Toast done = StatusNotifier.makeToast(this, R.string.permissions_next,
							Toast.LENGTH_LONG);
						done.setGravity(Gravity.CENTER, 0, 100);
						done.show();

						++currentIndex;

						// For example, with three specs the third correct pick raises currentIndex
						// to 3, which equals the length and completes the flow.
						if (permissionItems.length == currentIndex) {
							allGranted = true;
							continueButton.setVisibility(View.INVISIBLE);
							helpVideoButton.setVisibility(View.INVISIBLE);

							// RESULT_OK is set only when the picked widgets are saved, or on
							// that one model. Otherwise the caller gets the default result.
							if (WidgetHolderFactory.saveStore(this, "com.welronix.powermax.PowerMaxAct") || Build.MODEL.contentEquals("GT-I9000")) {
								setResult(RESULT_OK);
								FlurryAgent.logEvent("PermissionsSuccess");
							}

							finished = true;
							helpImage.postDelayed(finishTask, 2000);
						}
						else {
							showItem(permissionItems[currentIndex]);
							continueButton.setText(R.string.permtrynext);
							setControlsEnabled(true);
						}
					}
					else {
						// The index is not advanced, so the next tap retries the same spec, and
						// the video button is shown again.
						helpVideoButton.setVisibility(View.VISIBLE);

						// The wrong widget was picked
						boolean pickedOurs = false;
						// Any exception here, such as an unset provider, leaves pickedOurs false
						// and picks the generic wrong-widget message.
						try {
							pickedOurs = config.provider.equals(widgetComponent);
						}
						catch (final Exception e) {
							// Provider unknown; treat as a foreign widget
						}
						final Toast wrong = StatusNotifier.makeToast(this,
							pickedOurs ? R.string.permissions_wrong_us : R.string.permissions_wrong,
							Toast.LENGTH_LONG);
						wrong.setGravity(Gravity.CENTER, 0, 100);
						wrong.show();

						continueButton.setText(R.string.permtryagain);
						setControlsEnabled(true);
					}
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog ( final int id ) {
		Dialog dialog = null;
		AlertDialog.Builder builder;

		switch (id) {
		case 1:
			// The question dialog
			builder = new AlertDialog.Builder(this);
			builder.setMessage(firstSetup ? R.string.permissionsintro : R.string.permissionsrepair)
					.setCancelable(false).setIcon(R.drawable.powermax_icon)
					.setPositiveButton(R.string.btinterviewyes, introDialogListener)
					.setNegativeButton(R.string.btinterviewno, introDialogListener);
			dialog = builder.create();
			break;
		case 2:
			// All permissions granted
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.permissionsdone).setCancelable(false)
					.setIcon(R.drawable.powermax_icon).setPositiveButton(R.string.helpinterviewdismiss, doneDialogListener);
			dialog = builder.create();
			break;
		case 3:
			// Ask to send an email
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.app_name)
					.setCancelable(false)
					.setIcon(R.drawable.powermax_icon).setPositiveButton("Send EMAIL", emailDialogListener);
			dialog = builder.create();
			break;
		}

		return dialog;
	}

	@Override
	protected void onStart () {
		super.onStart();
		FlurryAgent.setCaptureUncaughtExceptions(false);
		FlurryAgent.onStartSession(this, getString(R.string.flurry_code));
		FlurryAgent.onPageView();
	}

	@Override
	protected void onStop () {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Static, but assigned in onCreate before any pick result can be compared with it.
	 */
	static ComponentName widgetComponent;
}
