package com.welronix.powermax;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import com.welronix.control.ActivityLauncher;

/**
 * Launches an email support e-mail associated with the app and closes the activity
 */
/* default */ class EmailSupportListener implements DialogInterface.OnClickListener {

	final PermissionsActivity activity;
	EmailSupportListener(PermissionsActivity permissionsActivity) {
		this.activity = permissionsActivity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Send an email with the report
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		String email = activity.getString(R.string.support_email);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
		emailIntent.putExtra(Intent.EXTRA_TEXT, "\n" + activity.getString(R.string.support_body) + "\n\n" + activity.emailBody + "\n\n");
		// The subject follows allGranted; ShowDialogRunnable fills emailBody before this dialog
		// appears.
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(activity.allGranted ? R.string.trouble_title_success : R.string.trouble_title_fail));
		
		//Need this to prompts email client only
		emailIntent.setType("message/rfc822");
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// verify that an app can handle the intent
		List<ResolveInfo> activities = activity.getPackageManager().queryIntentActivities(emailIntent, 0);
		
		// Launch only if some app handles message/rfc822; the activity finishes whether or not a
		// mail is sent.
		if (activities.size() > 0) {
			ActivityLauncher.launch(activity, emailIntent);
		}
		activity.finish();
	}
}
