/*
 * Sends usage statistics to a remote server at most once per configured interval, and before each
 * send fetches a version file whose fields update local preferences. isPhoneHomeDue gates both
 * entry points: phoneHomeIfDue records an attempt and runs a PhoneHomeTask in the background,
 * while phoneHome does the same work on the caller's thread. buildPayload collects a digested
 * device id, the build fingerprint, stored stats, battery data, best improvement and permission
 * status. sendPayload posts that payload only outside phone mode and while online. The
 * shared-preference times "last_phone_home" (successful post) and "last_phone_home_attempt" carry
 * the schedule between runs.
 */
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
    /**
     * The application context is kept, so a PhoneHome does not hold on to the activity it was
     * created from.
     */
    private final Context context;
    /**
     * Stays null if neither SHA-224 nor MD5 is available; buildPayload then throws on it and
     * returns an empty map.
     */
    private MessageDigest digest = null;
    /**
     * The same preferences file the main activity uses, named after PowerMaxAct.
     */
    final SharedPreferences prefs;
    
    /**
     * Due only when both gaps hold: more than url_phone_freq (default one day) since the last
     * successful post, and more than two hours since the last attempt. Example: last success 30
     * hours ago and last attempt 3 hours ago give 30 h > 24 h and 3 h > 2 h, so it is due; an
     * attempt 1 hour ago would block it.
     */
    private static boolean isPhoneHomeDue(final SharedPreferences prefs) {
        long currentTime = System.currentTimeMillis();

        // The first call seeds last_phone_home with the current time, so a fresh install waits a
        // full interval before its first post.
        if (false == prefs.contains("last_phone_home")) {
            prefs.edit().putLong("last_phone_home", currentTime).commit();
        }
        long updateFreq = prefs.getLong("url_phone_freq", // loaded from preferences
                DateUtils.DAY_IN_MILLIS); // default is 24 hours in msec
        
        long lastPhoneHome = prefs.getLong("last_phone_home", 0);
        final long TWO_HOURS_IN_MILLIS = 2 * DateUtils.HOUR_IN_MILLIS;
        long timeSinceLastPhoneHome = currentTime - lastPhoneHome;
        // With no attempt recorded, the default 0 makes the gap enormous, so the attempt condition
        // passes.
        long lastPhoneHomeAttempt = prefs.getLong("last_phone_home_attempt", 0);
        long timeSinceLastPhoneHomeAttempt = currentTime - lastPhoneHomeAttempt;
        return timeSinceLastPhoneHome > updateFreq
                && timeSinceLastPhoneHomeAttempt > TWO_HOURS_IN_MILLIS;
    }
    
    /**
     * Returns a raw map of string keys to string values for HttpRequestHost.post. Any exception
     * while building it leaves an empty map rather than a partial one.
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
            // perm.toString() yields the short PowerStatus code such as OK or N1, not the constant
            // name.
            PowerStatus perm = PermissionsActivity.checkStatus(context, prefs);
            phoneHomeNameValuePairs.put("deviceid", mUID );
            phoneHomeNameValuePairs.put("dtype", Build.FINGERPRINT );
            phoneHomeNameValuePairs.put("movingavg", ActivityLauncher.serialize(stats.loadBoth()));
            // current arrives already as a string: serialised battery data from phoneHome, or the
            // stored "lastbattinfo" from PhoneHomeTask.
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
     * The attempt time is written before the task starts, so calls within the next two hours start
     * no second task, even if the first post fails.
     */
    public static void phoneHomeIfDue(Context context, SharedPreferences prefs) {        
        if (PhoneHome.isPhoneHomeDue(prefs)) {
            long currentTime = System.currentTimeMillis();
            prefs.edit().putLong("last_phone_home_attempt", currentTime).commit();
            new PhoneHomeTask(context).execute((Void[])null);
        }
    }
    
    /**
     * Performs the version fetch and the post on the calling thread. Every exception is swallowed,
     * so a failed run leaves only the updated attempt time behind.
     */
    public void phoneHome(StatsStore stats, BatteryState bi) {
        if (false == PhoneHome.isPhoneHomeDue(prefs)) { return; }
        
        try {    
            
            long currentTime = System.currentTimeMillis();
            prefs.edit().putLong("last_phone_home_attempt", currentTime).commit();
            Map payload = buildPayload(stats, ActivityLauncher.serialize(bi));
            sendPayload(payload);            
        } catch(Exception e) {
      }
    }

    /**
     * Returns true only when a response arrived without HttpRequestHost.HTTP_RESPONSE_ERROR in it.
     * Only then does last_phone_home advance, so a failed post becomes due again once the two-hour
     * attempt gap has passed.
     */
    boolean sendPayload(Map payload) {
      boolean retVal = false;                  
      // Nothing is sent, and no version check is made, while "phonemode" is true or the device is
      // offline.
      boolean inPhoneMode = prefs.getBoolean("phonemode", false);
      if (!inPhoneMode && ActivityLauncher.isOnline(context)) {
          // The version check runs before the URL is read, so a report URL it stores in
          // url_phone_home is already used by this same post.
          boolean isNewerVersion = checkNewVersion();
          prefs.edit().putBoolean("newversion", isNewerVersion).commit();
        String phoneHomeUrl = prefs.getString("url_phone_home", 
                  context.getString(R.string.url_post_data));

        HttpRequestHost httpHost = new HttpRequestHost();
        String httpResponseString = null;
       try {
           // just as an added precautionary measure, let's try calling system.gc() to free some space
           System.gc();
          // An OutOfMemoryError during the post is caught and leaves the response null, which
          // counts as a failed post.
          httpResponseString = httpHost.post(phoneHomeUrl, payload);
    } catch (OutOfMemoryError e) {
    }
       
    if (httpResponseString != null && ! httpResponseString.contains(HttpRequestHost.HTTP_RESPONSE_ERROR)) { 
           long currentTime = System.currentTimeMillis();
           prefs.edit().putLong("last_phone_home", currentTime).commit(); 
           retVal = true;
    }
      } // if

      return retVal;
    }
    
    /**
     * The digest is chosen once per instance: SHA-224 if available, else MD5, else none, with an
     * analytics error report.
     */
    public PhoneHome(final Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("com.welronix.powermax.PowerMaxAct", Context.MODE_PRIVATE);
        try {
            digest = MessageDigest.getInstance("SHA-224");
        } catch (NoSuchAlgorithmException e) {            
            try {
                digest = MessageDigest.getInstance("MD5"); // fallback if SHA-224 not available, as
                // the digest is just used to obscure the actual UID
            } catch (NoSuchAlgorithmException e2) {                 
                FlurryAgent.onError("Phonehome new MessageDigest failed", "SHA-224 and MD5 too", "");
            }           
        }

    }

    /**
     * Fetches the version file, copies its fields into preferences and returns true only when the
     * published name compares greater, ignoring case, than the installed versionName; for example,
     * "2.1" against "2.0" returns true. Any exception, including a missing required field, skips
     * the commit and returns false.
     */
    private boolean checkNewVersion() {
        boolean isNewerVersion = false;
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
            Scanner scanner = new Scanner(versionInfo);
            // Each field is found with a fresh Scanner over the whole text and a lazy quoted
            // pattern, and the substring offset skips the key, '=' and the opening quote: "name='"
            // is 6 characters, so name='2.1' yields 2.1.
            String response = scanner.findWithinHorizon("name=\\'.+?\\'", versionInfo.length());
            String pubversion = response.substring(6, response.length()-1); // strip off quotes
            scanner = new Scanner(versionInfo);
            response = scanner.findWithinHorizon("keyname=\\'.+?\\'", versionInfo.length());
            String pubverkey = response.substring(9, response.length()-1); // strip off quotes
            scanner = new Scanner(versionInfo);
            response = scanner.findWithinHorizon("keyword=\\'.+?\\'", versionInfo.length());
            String adKeywords = response.substring(9, response.length()-1); // strip off quotes
            scanner = new Scanner(versionInfo);
            response = scanner.findWithinHorizon("reporturl=\\'.+?\\'", versionInfo.length());
            String repurl = response.substring(11, response.length()-1); // strip off quotes
            // repfreq is searched on the rest of the line after reporturl
            String repfreq = scanner.findInLine("repfreq=\\'.+?\\'");
            scanner = new Scanner(versionInfo);
            response = scanner.findWithinHorizon("message=\\'.+?\\'", versionInfo.length());
            String message = response.substring(9, response.length()-1); // strip off quotes
            // seq is searched on the rest of the line after message
            response = scanner.findInLine("seq=\\'.+?\\'");
            // If seq is absent, findInLine returns null and the substring throws, so nothing from
            // this fetch is committed.
            String msgseq = response.substring(5, response.length()-1); // strip off quotes
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("pubversion", pubversion);
            editor.putString("pubverkey", pubverkey);
            if (adKeywords != null) {
                editor.putString("kwad", adKeywords);
            }
            if (repurl != null) {
                editor.putString("url_phone_home", repurl);
            }
            // repfreq is null when it does not follow reporturl on that line; url_phone_freq then
            // keeps its previous value.
            if (repfreq != null) {
                long phoneFrequency;
                try {
                    // The value is in hours, and "repfreq='" is 9 characters: repfreq='12' gives
                    // 12 × 3 600 000 = 43 200 000 ms. A non-numeric value is ignored.
                    phoneFrequency = Long.parseLong(repfreq.substring(9, repfreq.length()-1)); // strip off quotes
                    phoneFrequency = phoneFrequency * DateUtils.HOUR_IN_MILLIS; // convert to milliseconds
                    editor.putLong("url_phone_freq", phoneFrequency);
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
            int compareResult = pubversion.compareToIgnoreCase(curVerName);
            if (compareResult > 0) {
                isNewerVersion = true;
            }
        } catch (Exception e) {}                
        return isNewerVersion;
    }
}
