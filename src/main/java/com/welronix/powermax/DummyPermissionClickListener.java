package com.welronix.powermax;

import android.appwidget.AppWidgetProviderInfo;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

/**
 * Passes a dummy widget entry to the permission check
 */
/* default */ class DummyPermissionClickListener implements View.OnClickListener {

	final PermissionsActivity activity;

	DummyPermissionClickListener(PermissionsActivity permissionsActivity) {
		this.activity = permissionsActivity;
	}

	@Override
	public void onClick(View v) {
		// build a single placeholder widget entry
		ArrayList<AppWidgetProviderInfo> provList = new ArrayList<AppWidgetProviderInfo>();
		AppWidgetProviderInfo fancyPlaceholder = new AppWidgetProviderInfo();
		fancyPlaceholder.provider = PermissionsActivity.widgetComponent;
		fancyPlaceholder.label = "Dummy Permission";
		fancyPlaceholder.icon = R.drawable.powermax_icon;
		// The two lists each get one entry, at matching positions.
		provList.add(fancyPlaceholder);

		ArrayList<Bundle> feat = new ArrayList<Bundle>();
		Bundle extras = new Bundle();
		extras.putString("custom_widget", "Dummy Permission");
		feat.add(extras);
		// Controls stay disabled until a CancelDialogListener button re-enables them.
		activity.setControlsEnabled(false);
		activity.config.startPick(activity, provList, feat);
	}
	
}
