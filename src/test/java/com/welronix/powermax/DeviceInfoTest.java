/*
 * Checks the JSON that VersionConfig builds for the app and device: names, icon resource path,
 * version, locale, OS fields, user agent and identifiers, with the Android id fixed so that every
 * id-derived value is known.
 */
package com.welronix.powermax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import com.belmetix.mobile.webview.device.VersionConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void toJsonGivesDeviceAndAppFields() throws Exception {
        Application app = AppTest.app();
        // Fixing the id makes both AndroidID and the value derived from it predictable.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");

        JSONObject json = new JSONObject(VersionConfig.getInstance(app).toJson(app));

        String name = app.getString(R.string.app_name);
        assertEquals(name, json.getString("AppName"));
        assertEquals("android.resource://com.welronix.powermax/" + R.drawable.powermax_icon, json.getString("AppIconPath"));
        // The expected version code 1 and name 1.0 also appear in the user agent below.
        assertEquals(1, json.getInt("AppVersionCode"));
        assertEquals("1.0", json.getString("AppVersionName"));
        assertEquals(app.getResources().getConfiguration().locale.toString(), json.getString("Locale"));
        assertEquals(Build.VERSION.RELEASE, json.getString("OsVersion"));
        assertEquals(Build.VERSION.SDK_INT, json.getInt("OsVersionCode"));
        // The expected layout is app name/version (Linux; Android release; model).
        assertEquals(name + "/1.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")", json.getString("UserAgent"));
        assertEquals("abc", json.getString("AndroidID"));
        // ODIN-1 is the SHA-1 of the Android id.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", json.getString("ODIN"));
        // The OpenUDID is made once and kept.
        String udid = json.getString("OpenUDID");
        // One to sixteen lowercase hex digits; the id itself is the failure message.
        assertTrue(udid, udid.matches("[0-9a-f]{1,16}"));
        // A second call must give the same OpenUDID as the first.
        assertEquals(udid, new JSONObject(VersionConfig.getInstance(app).toJson(app)).getString("OpenUDID"));
    }
}
