/*
 * Starts a widget pick with one placeholder provider entry and one extras bundle, each list
 * holding a single element, and disables the activity's controls before the pick begins.
 */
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
		ArrayList<AppWidgetProviderInfo> customInfo = new ArrayList<AppWidgetProviderInfo>();
		AppWidgetProviderInfo placeholder = new AppWidgetProviderInfo();
		// The placeholder points at the activity's own widget component.
		placeholder.provider = PermissionsActivity.widgetComponent;
		placeholder.label = "Dummy Permission";
		placeholder.icon = R.drawable.powermax_icon;
		customInfo.add(placeholder);

		ArrayList<Bundle> customExtras = new ArrayList<Bundle>();
		Bundle extras = new Bundle();
		extras.putString("custom_widget", "Dummy Permission");
		customExtras.add(extras);
		// The controls stay disabled until something calls setControlsEnabled(true), such as
		// CancelDialogListener after a dialog click.
		activity.setControlsEnabled(false);
		activity.config.startPick(activity, customInfo, customExtras);
	}
	
}
