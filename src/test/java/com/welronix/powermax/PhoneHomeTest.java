/*
 * Checks that returning to normal contacts the developer's server once a day has passed. A
 * LocalServer on this machine serves a version file and records the requests it gets, which the
 * test reads back in order. The first on/off cycle sends nothing; after the main looper is moved
 * on 25 hours, a second cycle fetches the version file, copies its fields into preferences and
 * posts a form report whose fields are compared with the app's own state.
 */
package com.welronix.powermax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.view.View;

import org.apache.commons.codec.binary.Hex;
import com.welronix.control.ActivityLauncher;
import com.welronix.server.LocalServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.welronix")
public class PhoneHomeTest {

    /**
     * Each key here has a matching preference check in the test; repfreq 12 ends up stored as 12 ×
     * 3600 × 1000 = 43,200,000.
     */
    static final String VERSION_FILE = "name='9.9' keyname='com.welronix.powermaxkey' keyword='battery saver'"
            + " reporturl='http://127.0.0.1:8765/powermax/report' repfreq='12'\nmessage='Hello there' seq='7'\n";

    private LocalServer server;

    /** The developer's server, on this machine: the version file and the report address. */
    @Before
    public void startServer() throws Exception {
        File version = File.createTempFile("version", ".txt");
        version.deleteOnExit();
        Files.write(version.toPath(), VERSION_FILE.getBytes(StandardCharsets.UTF_8));
        // A new version file and server are made before each test and the server is stopped after
        // it, so requests from one test do not reach the next.
        server = new LocalServer(LocalServer.DEFAULT_PORT, version);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Waits after each click until the mode has the expected value, so the second click always
     * starts from the on state.
     */
    static void toggleTwice(View icon) throws InterruptedException {
        icon.performClick();
        ToggleWidgetTest.waitForMode(true);
        icon.performClick();
        ToggleWidgetTest.waitForMode(false);
    }

    @Test
    public void dayLaterReturnToNormalReadsVersionFileAndPostsPayload() throws Exception {
        Application app = AppTest.app();
        ToggleWidgetTest.useMainScreenOnce(app);
        SharedPreferences prefs = ToggleWidgetTest.prefs();
        View icon = Robolectric.buildActivity(PowerMaxAct.class).setup().get().findViewById(R.id.statusicon);
        toggleTwice(icon);
        // With no wait allowed, nothing is queued: the first cycle, soon after setup, makes no
        // request.
        assertNull(server.next(0));

        // a day later the return to normal phones home
        ShadowLooper.idleMainLooper(25, TimeUnit.HOURS);
        toggleTwice(icon);
        // The version file request comes before the report; next(20) waits for each request in
        // turn.
        assertEquals("GET /powermax/version.txt", String.valueOf(server.next(20)));
        LocalServer.Request report = server.next(20);
        assertEquals("POST /powermax/report", String.valueOf(report));
        assertEquals("9.9", prefs.getString("pubversion", ""));
        assertEquals("com.welronix.powermaxkey", prefs.getString("pubverkey", ""));
        assertEquals("battery saver", prefs.getString("kwad", ""));
        assertEquals(12L * 3600 * 1000, prefs.getLong("url_phone_freq", 0));
        assertEquals("Hello there", prefs.getString("msg", ""));
        assertEquals("7", prefs.getString("msgseq", ""));
        assertTrue(prefs.getBoolean("newversion", false));
        // The report body is form encoded; each field is checked against the value the app holds,
        // and movingavg must deserialize through ActivityLauncher back to a StatsStore.
        Map<String, String> posted = report.form();
        assertEquals(PermissionsActivity.checkStatus(app, prefs).toString(), posted.get("perm"));
        assertEquals(prefs.getString("lastbattinfo", ""), posted.get("current"));
        assertEquals("0.0", posted.get("improve"));
        assertTrue(ActivityLauncher.deserialize(posted.get("movingavg")) instanceof StatsStore);
        // the digest of the id the main screen stored, not of an empty one
        String uid = prefs.getString("mUID", "");
        assertFalse(uid.isEmpty());
        // deviceid is the SHA-224 digest of the stored id, written as lower-case hex.
        assertEquals(Hex.encodeHexString(MessageDigest.getInstance("SHA-224").digest(uid.getBytes())), posted.get("deviceid"));
    }
}
