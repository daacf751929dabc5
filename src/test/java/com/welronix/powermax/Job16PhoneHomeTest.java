package com.welronix.powermax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.welronix.control.ActivityLauncher;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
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
public class Job16PhoneHomeTest {

    static final String VERSION_FILE = "name='9.9' keyname='com.welronix.powermaxkey' keyword='battery saver'"
            + " reporturl='http://127.0.0.1:8765/powermax/report' repfreq='12'\nmessage='Hello there' seq='7'\n";

    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> posted = new HashMap<>();

    /** The developer's server, on this machine: the version file and the report address. */
    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/powermax/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (exchange.getRequestURI().getPath().endsWith("/report")) {
                synchronized (posted) {
                    for (String pair : body.split("&")) {
                        String[] kv = pair.split("=", 2);
                        posted.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
                    }
                }
            }
            byte[] answer = (exchange.getRequestURI().getPath().endsWith("version.txt") ? VERSION_FILE : "OK")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    static void toggleTwice(View icon) throws InterruptedException {
        icon.performClick();
        Job11ToggleWidgetTest.waitForMode(true);
        icon.performClick();
        Job11ToggleWidgetTest.waitForMode(false);
    }

    @Test
    public void dayLaterReturnToNormalReadsVersionFileAndPostsPayload() throws Exception {
        Application app = AppTest.app();
        Job11ToggleWidgetTest.useMainScreenOnce(app);
        SharedPreferences prefs = Job11ToggleWidgetTest.prefs();
        View icon = Robolectric.buildActivity(PowerMaxAct.class).setup().get().findViewById(R.id.statusicon);
        toggleTwice(icon);
        assertTrue(requests.isEmpty());

        // a day later the return to normal phones home
        ShadowLooper.idleMainLooper(25, TimeUnit.HOURS);
        toggleTwice(icon);
        Job11ToggleWidgetTest.waitFor(() -> requests.size() >= 2);
        assertEquals("[GET /powermax/version.txt, POST /powermax/report]", requests.toString());
        assertEquals("9.9", prefs.getString("pubversion", ""));
        assertEquals("com.welronix.powermaxkey", prefs.getString("pubverkey", ""));
        assertEquals("battery saver", prefs.getString("kwad", ""));
        assertEquals(12L * 3600 * 1000, prefs.getLong("url_phone_freq", 0));
        assertEquals("Hello there", prefs.getString("msg", ""));
        assertEquals("7", prefs.getString("msgseq", ""));
        assertTrue(prefs.getBoolean("newversion", false));
        synchronized (posted) {
            assertEquals(PermissionsActivity.checkStatus(app, prefs).toString(), posted.get("perm"));
            assertEquals(prefs.getString("lastbattinfo", ""), posted.get("current"));
            assertEquals("0.0", posted.get("improve"));
            assertTrue(ActivityLauncher.deserialize(posted.get("movingavg")) instanceof StatsStore);
            assertFalse(posted.get("deviceid").isEmpty());
        }
    }
}
