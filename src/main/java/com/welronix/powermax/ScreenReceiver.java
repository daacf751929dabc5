package com.welronix.powermax;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for Screen Actions, handles the short amount
 * of time where the user does not use the phone
 */
class ScreenReceiver extends BroadcastReceiver {
	final BootService service;
	
	ScreenReceiver(BootService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Does nothing unless auto-unplugged is enabled.
		if (intent == null || intent.getAction() == null
				|| !new AutoSettings(service.prefs).isAutoUnplugged())
			return;
		
		
		String action = intent.getAction();
		
		if (Intent.ACTION_USER_PRESENT.contentEquals(action)
			|| Intent.ACTION_SCREEN_ON.contentEquals(action)) {
			service.cancelForeground();
			
			// Relaunches at most once per 10 s, and only when the last source was 21.
			// lastScreenLaunchTime is reset before the launch.
			boolean relaunchAllowed = (System.currentTimeMillis() - service.lastScreenLaunchTime) > 10000L;
			if (relaunchAllowed && service.settings.isPhoneMode()
					&& !service.settings.isChanging() 
					&& service.prefs.getInt("lchsrc", 0) == 21
					&& !BootService.isAirplaneModeOn(context)) {
				service.lastScreenLaunchTime = System.currentTimeMillis();
				BootService.launchWidgetIntent(context, true, 21);
			} 
		}
		if (Intent.ACTION_SCREEN_OFF.contentEquals(action)
			    && service.shouldShowNote(context)) {
			// Set before the service starts. It is then replaced by postDelayed's result, which is
			// false if the 5-minute stop task was not queued.
			service.foregroundActive = true;
			Intent actIntent = new Intent(context, BootService.class);
			actIntent.setAction("PENDACT");
			context.startService(actIntent);
			service.foregroundActive = service.handler.postDelayed(
					service.delayedCheck, 300000L);
		}
		
	}
	
}
