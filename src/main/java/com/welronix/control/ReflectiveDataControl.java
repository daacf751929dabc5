/*
 * Reaches the connectivity service binder through the hidden ServiceManager, wraps it with
 * IConnectivityManager.Stub.asInterface, and calls getMobileDataEnabled and setMobileDataEnabled
 * on it by reflection. The constructor resolves all three objects once. If any step throws, all
 * three stay null and every later call fails inside its try block, giving false. setEnabled reads
 * the current state first and invokes the setter only when it differs; success means the invoke
 * did not throw.
 */
package com.welronix.control;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

class ReflectiveDataControl implements DataControl {
	
	private final Object service;

	private final Method getEnabledMethod;

	private final Method setEnabledMethod;	

	@Override
	public boolean isEnabled() {

		boolean hasData = false;
		try {
			// If the constructor failed, the null method throws here and the result stays false.
			hasData = (Boolean) this.getEnabledMethod.invoke(this.service);
		} catch (final Exception e) {
		}
		return hasData;
	}
	
	@Override
	public boolean setEnabled(final boolean wantData) {

		boolean result = false;
		try {
			final boolean hasData = (Boolean) this.getEnabledMethod.invoke(this.service);
			if (hasData == wantData) {
				result = true;
			} else {
				this.setEnabledMethod.invoke(this.service, wantData);
				result = true;
			}
		} catch (final Exception e) {
		}
		return result;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ReflectiveDataControl() {
		// This check runs only when assertions are enabled.
		assert ActivityLauncher.getSdkVersion() > Build.VERSION_CODES.FROYO;
		
		Object connectivityService = null;
		Method getter = null;
		Method setter = null;
		
		Log.i("WELRONIX", "CDMA CONTROL");
		
		try {
			// Class.forName on hidden classes yields raw Class types, which is why the warnings
			// are suppressed.
			final Class serviceManagerClass = Class.forName("android.os.ServiceManager");
			final Class iBinderClass = Class.forName("android.os.IBinder");
			// getService is static, so the receiver is null; the argument is the connectivity
			// service name.
			final Object binder = serviceManagerClass.getDeclaredMethod("getService", String.class).invoke(null,
					Context.CONNECTIVITY_SERVICE);

			final Method asInterface = Class.forName("android.net.IConnectivityManager$Stub").getDeclaredMethod(
					"asInterface", iBinderClass);
			asInterface.setAccessible(true);
			connectivityService = asInterface.invoke(null, binder);

			// The methods are looked up on the proxy's runtime class with getDeclaredMethod and
			// then made accessible.
			final Class connectivityManagerClass = Class.forName(connectivityService.getClass().getName());
			getter = connectivityManagerClass.getDeclaredMethod("getMobileDataEnabled");
			getter.setAccessible(true);
			setter = connectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			setter.setAccessible(true);
		} catch (final Exception e) {
			// All three are reset, so a partial lookup never leaves a service without its methods.
			connectivityService = null;
			getter = null;
			setter = null;
		}
		
		this.service = connectivityService;
		this.getEnabledMethod = getter;
		this.setEnabledMethod = setter;
	}
}
