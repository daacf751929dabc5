/*
 * Picks a DataControl once, in the constructor, and forwards isDataEnabled and setDataEnabled to
 * it. The choice comes from the phone type, or from the network type when the phone type is
 * neither GSM nor CDMA, combined with the SDK level. Older GSM devices use GsmDataControl, older
 * CDMA devices use CdmaDataControl, and newer levels use ReflectiveDataControl. Without a
 * TelephonyManager, or with an unlisted network type, NullDataControl is used; it reports data off
 * and accepts every request.
 */
package com.welronix.control;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class MobileDataSwitch {
	
	private final DataControl control;

	private final TelephonyManager telephony;
	
	public MobileDataSwitch(final Context context) {
		final Context appContext = context.getApplicationContext();
		final TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
		final int sdk = ActivityLauncher.getSdkVersion();
		this.telephony = tm;

		// With no telephony service, isReady also treats the state as disconnected.
		if (tm == null) {
			this.control = new NullDataControl();
		} else {
			switch (tm.getPhoneType()) {
				case TelephonyManager.PHONE_TYPE_GSM:
					// GSM uses the settings path below ICE_CREAM_SANDWICH; for example, SDK 10
					// gets GsmDataControl and SDK 15 gets ReflectiveDataControl.
					this.control = sdk < Build.VERSION_CODES.ICE_CREAM_SANDWICH ? new GsmDataControl(appContext.getContentResolver()) : new ReflectiveDataControl();
					break;
				case TelephonyManager.PHONE_TYPE_CDMA:
					// The CDMA cutoff is GINGERBREAD, lower than the GSM cutoff, so a CDMA device
					// on SDK 9 already uses ReflectiveDataControl.
					this.control = sdk < Build.VERSION_CODES.GINGERBREAD ? new CdmaDataControl(tm) : new ReflectiveDataControl();
					break;
				default:
					// For an unknown phone type the network type decides: the first group of types
					// goes the GSM way, and the second group, including LTE, goes the CDMA way.
					switch (tm.getNetworkType()) {
						case TelephonyManager.NETWORK_TYPE_GPRS:
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_UMTS:
						case TelephonyManager.NETWORK_TYPE_HSDPA:
						case TelephonyManager.NETWORK_TYPE_HSUPA:
						case TelephonyManager.NETWORK_TYPE_HSPA:
						case TelephonyManager.NETWORK_TYPE_HSPAP:
							this.control = sdk < Build.VERSION_CODES.ICE_CREAM_SANDWICH ? new GsmDataControl(appContext.getContentResolver()) : new ReflectiveDataControl();
							break;
						case TelephonyManager.NETWORK_TYPE_1xRTT:
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
						case TelephonyManager.NETWORK_TYPE_EHRPD:
						case TelephonyManager.NETWORK_TYPE_LTE:
							this.control = sdk < Build.VERSION_CODES.GINGERBREAD ? new CdmaDataControl(tm) : new ReflectiveDataControl();
							break;
						// Any other network type, including unknown, gets no working control.
						default:
							this.control = new NullDataControl();
							break;
					}
					break;
			}
		}
	}
	
	public boolean isDataEnabled() {
		return this.control.isEnabled();
	}
	
	public boolean setDataEnabled(final boolean wantData) {
		return this.control.setEnabled(wantData);
	}
	
	/**
	 * Returns true only below API 14, and only when ActivityLauncher reports a phone radio.
	 */
	public static boolean supportsControl(final Context context) {
		final int sdk = ActivityLauncher.getSdkVersion();		
		return ActivityLauncher.hasPhoneRadio(context) && sdk < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
	
	/**
	 * False while the data connection is between states (connecting or suspended), when a switch
	 * would not take; true without telephony.
	 */
	public boolean isReady() {
		final int state = (this.telephony == null) ? TelephonyManager.DATA_DISCONNECTED : this.telephony.getDataState();
		return (state == TelephonyManager.DATA_CONNECTED) || (state == TelephonyManager.DATA_DISCONNECTED);
	}

	public boolean isGsmControl() {
		// True only for the settings-based GSM control, which lets callers tell that path apart
		// from the others.
		return GsmDataControl.class.isInstance(this.control);
	}	
 }
