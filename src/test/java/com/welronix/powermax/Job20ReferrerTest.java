package com.welronix.powermax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.belmetix.mobile.webview.cpi.EndpointConfig;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Job20ReferrerTest {

    /** A request the stats server received: its URI and two headers. */
    private static final class Received {
        final URI uri;
        final String referer;
        final String agent;

        Received(URI uri, String referer, String agent) {
            this.uri = uri;
            this.referer = referer;
            this.agent = agent;
        }
    }

    private static void install(Application app, String referrer) throws Exception {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        ShadowLooper.idleMainLooper();
    }

    private static Received next(BlockingQueue<Received> requests) throws InterruptedException {
        Received r = requests.poll(20, TimeUnit.SECONDS);
        assertNotNull("no request reached the stats server", r);
        return r;
    }

    @Test
    public void referrerEventsReachStatsServer() throws Exception {
        Application app = AppTest.app();
        final BlockingQueue<Received> requests = new LinkedBlockingQueue<Received>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(new Received(exchange.getRequestURI(),
                exchange.getRequestHeaders().getFirst("X-Pflex-Referer"),
                exchange.getRequestHeaders().getFirst("X-Pflex-Agent")));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String saved = EndpointConfig.productionUrl;
        EndpointConfig.productionUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/stats";
        try {
            // An empty referrer is dropped: the first request is the next install's.
            install(app, "");
            String source = "{\"ref\":\"acme\",\"srcid\":\"42\",\"srctype\":\"web\"}";
            String referrer = URLEncoder.encode("utm_source=" + source + "&utm_medium=banner", "UTF-8");
            install(app, referrer);

            Received raw = next(requests);
            assertEquals("/stats/event/referrer/" + referrer, raw.uri.getPath());
            assertEquals("com.welronix.powermax", raw.referer);
            assertTrue(raw.agent, raw.agent.startsWith(app.getString(R.string.app_name) + "/1.0 (Linux; Android "));

            // The install event: what happened, the offers shown, the offer taken (the source's id).
            String[] parts = next(requests).uri.getPath().split("/");
            assertEquals("[, stats, event, ins]", java.util.Arrays.asList(parts).subList(0, 4).toString());
            assertEquals(7, parts.length);
            JSONObject event = new JSONObject(parts[4]);
            assertEquals("ins", event.getString("etype"));
            assertEquals("web", event.getString("srctype"));
            assertEquals("com.welronix.powermax", event.getString("appid"));
            assertEquals("install", event.getString("eparent"));
            assertEquals(4, event.length());
            assertEquals("[{\"oid\":\"42\"}]", new JSONArray(parts[5]).toString());
            assertEquals("{\"oids\":[\"42\"]}", new JSONObject(parts[6]).toString());

            // A referrer carrying a uuid reports the install with it and the device ids.
            install(app, URLEncoder.encode("utm_source={\"ref\":\"Acme\",\"uuid\":\"u-7\"}", "UTF-8"));
            next(requests);
            String query = next(requests).uri.getQuery();
            String udid = app.getSharedPreferences("openudid_prefs", 0).getString("openudid", null);
            assertTrue(query, query.startsWith("uuid=u-7&network=acme&appid=com.welronix.powermax&openudid=" + udid));
            ShadowLooper.idleMainLooper();
        } finally {
            EndpointConfig.productionUrl = saved;
            server.stop(0);
        }
    }
}
