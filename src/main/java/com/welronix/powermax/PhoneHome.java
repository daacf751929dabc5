package com.welronix.powermax;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.DateUtils;

import com.flurry.android.FlurryAgent;
import com.welronix.control.ActivityLauncher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.apache.commons.codec.binary.Hex;

/**
 * This class handles phone home to update stats.
 * It also handles new version checks on the remote developer server. There are separate server locations
 * to check for phone home versus update info.
 * 
 * @see PhoneHomeTask
 */
public class PhoneHome { 
    private final Context context;
    private MessageDigest digest = null;
    final SharedPreferences prefs;
    
    /**
     * The first call stores the current time as the last phone home, so the first report waits a
     * full interval instead of going out at once. Example with the 86400000 ms default: due only
     * when more than 24 hours have passed since the last success and more than 2 hours since the
     * last attempt.
     */
    private static boolean isPhoneHomeDue(final SharedPreferences prefs) {
        long currentTime = System.currentTimeMillis();

        if (false == prefs.contains("last_phone_home")) {
            prefs.edit().putLong("last_phone_home", currentTime).commit();
        }
        long updateFreq = prefs.getLong("url_phone_freq", // loaded from preferences
                86400000L); // default is 24 hours in msec
        
        long lastPhoneHome = prefs.getLong("last_phone_home", 0);
        final long TWO_HOURS_IN_MILLIS = 2 * 3600 * 1000;
        long timeSinceLastPhoneHome = currentTime - lastPhoneHome;
        long lastPhoneHomeAttempt = prefs.getLong("last_phone_home_attempt", 0);
        long timeSinceLastPhoneHomeAttempt = currentTime - lastPhoneHomeAttempt;
        boolean isPhoneHomeDue = timeSinceLastPhoneHome > updateFreq 
                && timeSinceLastPhoneHomeAttempt > TWO_HOURS_IN_MILLIS;
        return isPhoneHomeDue;
    }
    
    /**
     * All or nothing: any exception, including a null digest when neither algorithm was available,
     * clears the map and returns it empty.
     */
    Map buildPayload(StatsStore stats, String current) {
        Map phoneHomeNameValuePairs = new HashMap();        
        try {
            byte[] fullID;
            // Only a digest of the stored mUID (PowerMaxAct stores it once) is sent, as lower-case
            // hex; a missing mUID is digested as an empty string.
            fullID = digest.digest(prefs.getString("mUID", "").getBytes());
            String mUID = Hex.encodeHexString(fullID);            

            float bestImp = prefs.getFloat("bestimp", 0);        
            PowerStatus perm = PermissionsActivity.checkStatus(context, prefs);
            phoneHomeNameValuePairs.put("deviceid", mUID );
            phoneHomeNameValuePairs.put("dtype", Build.FINGERPRINT );
            phoneHomeNameValuePairs.put("movingavg", ActivityLauncher.serialize(stats.loadBoth()));
            phoneHomeNameValuePairs.put("current", current);
            phoneHomeNameValuePairs.put("improve", Float.toString(bestImp) );
            phoneHomeNameValuePairs.put("perm", perm.toString());            

        } 
        catch (Exception e) {
            phoneHomeNameValuePairs.clear();            
        }        
        return phoneHomeNameValuePairs;
    }
    
    /**
     * The attempt time is stored before the task starts. A second call within 2 hours therefore
     * finds nothing due and starts no second task.
     */
    public static void phoneHomeIfDue(Context context, SharedPreferences prefs) {        
        boolean isPhoneHomeDue = PhoneHome.isPhoneHomeDue(prefs);
        if (isPhoneHomeDue) {
            long currentTime = System.currentTimeMillis();
            prefs.edit().putLong("last_phone_home_attempt", currentTime).commit();
            new PhoneHomeTask(context).execute((Void[])null);
        }
    }
    
    /**
     * Runs synchronously on the caller's thread. Any failure is swallowed, and the attempt
     * timestamp stays set so the next try waits 2 hours.
     */
    public void phoneHome(StatsStore stats, BatteryState bi) {
        boolean isPhoneHomeDue = PhoneHome.isPhoneHomeDue(prefs);
        if (false == isPhoneHomeDue) { return; }
        
        try {    
            
            long currentTime = System.currentTimeMillis();
            prefs.edit().putLong("last_phone_home_attempt", currentTime).commit();
            Map historyList = buildPayload(stats, ActivityLauncher.serialize(bi));
            sendPayload(historyList);            
        } catch(Exception e2) {
      }
    }

    /**
     * Nothing is sent when "phonemode" is true or the device is offline. The version check runs
     * first because it may store a new "url_phone_home", which the post then reads. Only a
     * response without "HTTP_RESPONSE_ERROR" counts as success and moves "last_phone_home"
     * forward. Returns true only in that case.
     */
    boolean sendPayload(Map historyList) {
      boolean retVal = false;                  
      boolean isProMode = prefs.getBoolean("phonemode", false);
      if (!isProMode && ActivityLauncher.isOnline(context)) {
          boolean is_newer_version = checkNewVersion();
          prefs.edit().putBoolean("newversion", is_newer_version).commit();
        String URL_PHONE_HOME = prefs.getString("url_phone_home", 
                  context.getString(R.string.url_post_data));

        HttpRequestHost httpHost = new HttpRequestHost();
        String httpResponseString = null;
       try {
           // just as an added precautionary measure, let's try calling system.gc() to free some space
           System.gc();
          httpResponseString = httpHost.post(URL_PHONE_HOME, historyList);
    } catch (OutOfMemoryError e) {
    }
       
    if (httpResponseString != null && ! httpResponseString.contains("HTTP_RESPONSE_ERROR")) { 
           long currentTime = System.currentTimeMillis();
           prefs.edit().putLong("last_phone_home", currentTime).commit(); 
           retVal = true;
    }
      } // if

      return retVal;
    }
    
    public PhoneHome(final Context context) {
        // The application context is kept, so this object holds no reference to the caller's
        // activity.
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("com.welronix.powermax.PowerMaxAct", Context.MODE_PRIVATE);
        try {
            digest = MessageDigest.getInstance("SHA-224");
        } catch (NoSuchAlgorithmException e) {            
            try {
                digest = MessageDigest.getInstance("MD5"); // fallback if SHA-224 not available, as
                // the digest is just used to obscure the actual UID
            } catch (NoSuchAlgorithmException e1) {                 
                FlurryAgent.onError("Phonehome new MessageDigest failed", "SHA-224 and MD5 too", "");
            }           
        }

    }

    /**
     * Parses the version file with regexes and stores its fields in one commit. If name, keyname,
     * keyword, reporturl, message or seq is missing, the search returns null and substring throws.
     * The catch then returns false, and no field is saved.
     */
    private boolean checkNewVersion() {
        boolean is_newer_version = false;
        try {
            String curVerName = context.getPackageManager().getPackageInfo(
                context.getPackageName(), 0).versionName;            
            // the version file holds entries like name='...' keyname='...' keyword='...' reporturl='...'
            // repfreq='...' message='...' seq='...'; repfreq is the phone home frequency in hours
            URL url = new URL(context.getString(R.string.url_new_version));
            URLConnection conn = url.openConnection();
            StringBuilder sb = new StringBuilder();
            try (BufferedReader in = new BufferedReader(
                                    new InputStreamReader(
                                    conn.getInputStream()))) {
                String line;
                while ((line = in.readLine()) != null) {
                    sb.append(line).append('\n');
                }
            }
            String versionInfo = sb.toString();
            Scanner tempScanner = new Scanner(versionInfo);
            String response = tempScanner.findWithinHorizon("name=\\'.+?\\'", versionInfo.length());
            // Offsets skip the key and opening quote, e.g. "name='" is 6 characters and the
            // trailing character is the closing quote.
            String value = response.substring(6, response.length()-1); // strip off quotes 
            String pubversion = value;
            tempScanner = new Scanner(versionInfo);
            response = tempScanner.findWithinHorizon("keyname=\\'.+?\\'", versionInfo.length());
            value = response.substring(9, response.length()-1); // strip off quotes 
            String pubverkey = value;
            tempScanner = new Scanner(versionInfo);
            response = tempScanner.findWithinHorizon("keyword=\\'.+?\\'", versionInfo.length());
            value = response.substring(9, response.length()-1); // strip off quotes 
            String kwad = value;
            tempScanner = new Scanner(versionInfo);
            response = tempScanner.findWithinHorizon("reporturl=\\'.+?\\'", versionInfo.length());
            value = response.substring(11, response.length()-1); // strip off quotes 
            String repurl = value;
            // repfreq is searched on the rest of the line after reporturl
            String repfreq = tempScanner.findInLine("repfreq=\\'.+?\\'");
            tempScanner = new Scanner(versionInfo);
            response = tempScanner.findWithinHorizon("message=\\'.+?\\'", versionInfo.length());
            value = response.substring(9, response.length()-1); // strip off quotes
            String message = value;
            // seq is searched on the rest of the line after message
            response = tempScanner.findInLine("seq=\\'.+?\\'");
            value = response.substring(5, response.length()-1); // strip off quotes
            String msgseq = value;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("pubversion", pubversion);
            editor.putString("pubverkey", pubverkey);
            if (kwad != null) {
                editor.putString("kwad", kwad);
            }
            if (repurl != null) {
                editor.putString("url_phone_home", repurl);
            }
            if (repfreq != null) {
                long phone_frequency;
                try {
                    // Example: repfreq='12' gives 12 * 3600 * 1000 = 43200000 ms. A non-numeric
                    // value leaves the stored frequency as it was.
                    phone_frequency = Long.parseLong(repfreq.substring(9, repfreq.length()-1)); // strip off quotes
                    phone_frequency = phone_frequency * 3600 * 1000; // convert to milliseconds
                    editor.putLong("url_phone_freq", phone_frequency);
                } catch (NumberFormatException e) {
                }
            }
            if (message != null) {
                editor.putString("msg", message);
            }
            if (msgseq != null) {
                editor.putString("msgseq", msgseq);
            }            
            editor.commit();
            // Versions are compared as text, not numerically, so "1.10" sorts before "1.9".
            int compareResult = pubversion.compareToIgnoreCase(curVerName);
            if (compareResult > 0) {
                is_newer_version = true;
            }
        } catch (Exception e) {}                
        return is_newer_version;
    }
}
