/*
 * Opens an app-store page. A signature check on the running package picks the Play route or the
 * Amazon route, and within each route an installed store app is preferred over the store's web
 * page. openStore is used to launch or offer the paired key app, to log an update with a code for
 * how the store was reached, and to prompt a purchase. The key app counts as installed when its
 * package context can be created.
 */
package com.welronix.powermax;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.welronix.control.ActivityLauncher;

import java.util.List;

import org.acra.ACRA;

/// Helper class for starting proper store (Google Play and Amazon Appstore and their respective web links) and sending version report.
public class StoreLauncher {
	
	/// Launches paired key app or the respective store. Returns true, if some app
	/// or activity was activated.
	public static boolean launchKeyApp (Context appInstance) {
		
		boolean launchSuccess = false;		
		
		if (null != StoreLauncher.getKeyAppContext(appInstance)) {
			
			// The key app is present, so its Info activity is started directly. Otherwise its
			// store page is tried, then the web URL.
			Intent intent = new Intent("android.intent.action.MAIN");
			intent.setClassName("com.welronix.powermaxkey", "com.welronix.powermaxkey.Info");

			launchSuccess = ActivityLauncher.launch(appInstance, intent);
			
		} else {
			launchSuccess = StoreLauncher.openStore(appInstance, "com.welronix.powermaxkey");
			
			if (! launchSuccess) {
				
				launchSuccess = ActivityLauncher.launch(appInstance, new Intent(Intent.ACTION_VIEW, Uri.parse(appInstance.getString(R.string.weburl))));
			}
		}
		
		return launchSuccess;
	}
	
	/// Reports update together with the store that was used.
	public static void reportUpdate (Context appInstance, String appVersion) {
		
		boolean hasStoreActivity = false;
		String store = "-";
		
		// Detection works by actually launching a store or web page. The logged code is "m" for a
		// store, "w" for the web page, and "-" when neither opened.
		hasStoreActivity = StoreLauncher.openStore(appInstance, "com.welronix.powermax");
		
		if (hasStoreActivity) {
			store = "m";
		} else {
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(appInstance.getString(R.string.weburl)));

			boolean canOpenWeb = ActivityLauncher.launch(appInstance, intent); 
			if (canOpenWeb) {
				store = "w";
			} else {
				store = "-";
			}
		}
		
		new HistoryDatabase(appInstance).logEvent("UPDATE", appVersion, 0, store, 0);
	}
	
	/// Proposes to open store to buy the app. Returns true, if store was openable.
	public static boolean checkPurchase(Context appInstance) {
		
		if (ActivityLauncher.canPurchase(appInstance)) {
			return StoreLauncher.openStore(appInstance, "com.welronix.powermax");
		} else {
			// A duration of 1 equals Toast.LENGTH_LONG. The method returns false whenever
			// purchasing isn't possible.
			StatusNotifier.makeToast(appInstance, R.string.sorrybuywillfail, 1).show();
		}
		
		return false;
	}
	
	/// Obtains the key app's package context, or null if unavailable.
	public static Context getKeyAppContext( Context appInstance ) {
		
		Context context = null;
		try {
	         
	         // NameNotFoundException means the key app isn't installed, and null is returned
	         // silently. Any other exception is reported through ACRA and also yields null.
	         context = appInstance.createPackageContext("com.welronix.powermaxkey", Context.CONTEXT_IGNORE_SECURITY);
	    } catch (PackageManager.NameNotFoundException e) {
	    } catch (Exception ex) {
	    	ACRA.getErrorReporter().handleSilentException(ex);
		}
		
		return context;
	}

	private static boolean openStore (Context appInstance, String packageName) {

		boolean hasStoreActivity = false;
		
		// A matching signature selects the Play intents, and any other signature the Amazon
		// intents. Each branch falls back from the store app to its web page.
		if (StoreLauncher.hasValidSignature(appInstance)) {

			if (StoreLauncher.hasPlayStore(appInstance)) {
				hasStoreActivity = ActivityLauncher.launch(appInstance, StoreLauncher.marketIntent(packageName));
			} else {
				hasStoreActivity = ActivityLauncher.launch(appInstance, StoreLauncher.playWebIntent(packageName));
			}
		} else {
			if (StoreLauncher.hasAmazonStore(appInstance)) {
				hasStoreActivity = ActivityLauncher.launch(appInstance, StoreLauncher.amazonIntent(packageName));
			} else {
				hasStoreActivity = ActivityLauncher.launch(appInstance, StoreLauncher.amazonWebIntent(packageName));
			}
		}
		
		return hasStoreActivity;
	}

	private static boolean hasValidSignature (
		Context appInstance ) {

		PackageInfo info;
		try {
			info = appInstance.getPackageManager().getPackageInfo( appInstance.getPackageName(), PackageManager.GET_SIGNATURES );
			// The first certificate whose hashCode equals the fixed value returns true. Any
			// exception, such as failing to look up the package, gives false.
			for (Signature signature : info.signatures) {
				
				if (signature.hashCode() == -791402535) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		
		return false;
	}
	
	private static boolean hasAmazonStore (Context appInstance) {

		// The probe always uses the app's own package name, whatever package is opened later. Any
		// resolving activity counts as the store being installed.
		final List<ResolveInfo> otherApplications = appInstance.getPackageManager().queryIntentActivities( StoreLauncher.amazonIntent("com.welronix.powermax"), 0 );
		
		return otherApplications.size() > 0;
	}

	private static boolean hasPlayStore (Context appInstance) {

		final List<ResolveInfo> otherApplications = appInstance.getPackageManager().queryIntentActivities( StoreLauncher.marketIntent("com.welronix.powermax"), 0 );

		return otherApplications.size() > 0;
	}
	
	/// @return Returns URL intent for Amazon.
	private static Intent amazonIntent(String packageName) {
		
		final Intent purchaseIntent = new Intent(Intent.ACTION_VIEW);
		purchaseIntent.setData(Uri.parse("amzn://apps/android?p=" + packageName));
		// FLAG_ACTIVITY_NEW_TASK is required because these intents may be started from a
		// non-activity context. All four intent builders set it.
		purchaseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		return purchaseIntent;
	}
	
	/// @return Returns amazon appstore link to be opened in existing web browser.
	private static Intent amazonWebIntent(String packageName) {
		
		final Intent uriIntent = new Intent(Intent.ACTION_VIEW);
		uriIntent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + packageName));
		uriIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		return uriIntent;
	}
	
	/// @return Returns Android Market detailed app page link.
	private static Intent marketIntent(String packageName) {	
		
		final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		marketIntent.setData(Uri.parse("market://details?id=" + packageName));
		marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
		return marketIntent;
	}

	/// @return Returns link for Android Market or directory.
	private static Intent playWebIntent(String packageName) {

			Intent uriIntent = new Intent( Intent.ACTION_VIEW );
			uriIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
			uriIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			return uriIntent;
	}
}
