/*
 * Sends install-referrer broadcasts to the app and checks the requests they cause on a stats
 * server, by pointing EndpointConfig.productionUrl at a LocalServer opened on port 0 and read back
 * with getPort. A referrer event is sent first, then an install event whose path segments carry
 * JSON for the event, the offers shown and the offer taken. A referrer with a uuid also leads to a
 * query that carries the network and the openudid value kept in openudid_prefs. The endpoint is
 * restored and the server stopped in a finally block.
 */
package com.welronix.powermax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.belmetix.mobile.webview.cpi.EndpointConfig;
import com.welronix.server.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class ReferrerTest {

    private static void install(Application app, String referrer) throws Exception {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        // Idling runs the receiver and the work it posts, so requests are sent before next starts
        // waiting.
        ShadowLooper.idleMainLooper();
    }

    private static LocalServer.Request next(LocalServer server) throws InterruptedException {
        // Fails with a message instead of returning null when no request arrives in time.
        LocalServer.Request r = server.next(20);
        assertNotNull("no request reached the stats server", r);
        return r;
    }

    @Test
    public void referrerEventsReachStatsServer() throws Exception {
        Application app = AppTest.app();
        LocalServer server = new LocalServer(0, null);
        String saved = EndpointConfig.productionUrl;
        assertTrue("device ids go over TLS: " + saved, saved.startsWith("https://"));
        EndpointConfig.productionUrl = "http://127.0.0.1:" + server.getPort() + "/stats";
        try {
            // An empty referrer is dropped: the first request is the next install's.
            install(app, "");
            String source = "{\"ref\":\"acme\",\"srcid\":\"42\",\"srctype\":\"web\"}";
            // Encoded once; the test expects this same encoded string at the end of the referrer
            // event path.
            String referrer = URLEncoder.encode("utm_source=" + source + "&utm_medium=banner", "UTF-8");
            install(app, referrer);

            LocalServer.Request raw = next(server);
            String agent = raw.headers.getFirst("X-Pflex-Agent");
            assertEquals("/stats/event/referrer/" + referrer, raw.uri.getPath());
            assertEquals("com.welronix.powermax", raw.headers.getFirst("X-Pflex-Referer"));
            // The agent header starts with the app name, version 1.0 and a Linux Android
            // description.
            assertTrue(agent, agent.startsWith(app.getString(R.string.app_name) + "/1.0 (Linux; Android "));

            // The install event: what happened, the offers shown, the offer taken (the source's id).
            String[] parts = next(server).uri.getPath().split("/");
            // The leading slash makes the first part empty, followed by stats, event, ins and
            // three JSON segments: seven parts in all.
            assertEquals("[, stats, event, ins]", java.util.Arrays.asList(parts).subList(0, 4).toString());
            assertEquals(7, parts.length);
            JSONObject event = new JSONObject(parts[4]);
            assertEquals("ins", event.getString("etype"));
            assertEquals("web", event.getString("srctype"));
            assertEquals("com.welronix.powermax", event.getString("appid"));
            assertEquals("install", event.getString("eparent"));
            // Only four keys, so ref and srcid are not copied into the event; srcid appears as the
            // offer id in the next two segments.
            assertEquals(4, event.length());
            assertEquals("[{\"oid\":\"42\"}]", new JSONArray(parts[5]).toString());
            assertEquals("{\"oids\":[\"42\"]}", new JSONObject(parts[6]).toString());

            // A referrer carrying a uuid reports the install with it and the device ids.
            install(app, URLEncoder.encode("utm_source={\"ref\":\"Acme\",\"uuid\":\"u-7\"}", "UTF-8"));
            // The first request for this install is its referrer event and is skipped.
            next(server);
            String query = next(server).uri.getQuery();
            String udid = app.getSharedPreferences("openudid_prefs", 0).getString("openudid", null);
            // The network is the ref value in lower case: Acme becomes acme.
            assertTrue(query, query.startsWith("uuid=u-7&network=acme&appid=com.welronix.powermax&openudid=" + udid));
            // Lets remaining posted work run before the endpoint is restored.
            ShadowLooper.idleMainLooper();
        } finally {
            EndpointConfig.productionUrl = saved;
            server.stop();
        }
    }
}
