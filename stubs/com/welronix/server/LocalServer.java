/*
 * Stand-in for two servers that can't be had here: the developer's server (the version file that
 * PhoneHome reads, the phone-home and report posts) and the stats server (ReferrerTracker's
 * events). A small working replacement on the JDK's com.sun.net.httpserver: it listens on
 * 127.0.0.1, serves the version file from the file it is given for any path ending in
 * "version.txt", answers every other request "OK", and records and prints each request.
 *
 * By hand: java -cp target/classes com.welronix.server.LocalServer [version-file] [port]
 */
package com.welronix.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class LocalServer {

	/** The port of the url_post_data and url_new_version resources */
	public static final int DEFAULT_PORT = 8765;

	/** A request as it was received */
	public static final class Request {
		public final String method;
		public final URI uri;
		public final Headers headers;
		public final String body;

		Request(HttpExchange exchange, String body) {
			this.method = exchange.getRequestMethod();
			this.uri = exchange.getRequestURI();
			this.headers = exchange.getRequestHeaders();
			this.body = body;
		}

		/** The body's form fields, decoded (the phone-home and report posts) */
		public Map<String, String> form() throws IOException {
			final Map<String, String> fields = new HashMap<String, String>();
			for (String pair : body.split("&")) {
				final String[] kv = pair.split("=", 2);
				fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
			}
			return fields;
		}

		@Override
		public String toString() {
			return method + " " + uri.getPath();
		}
	}

	private final HttpServer server;
	private final File versionFile;
	private final BlockingQueue<Request> requests = new LinkedBlockingQueue<Request>();

	/** Starts listening on 127.0.0.1 at the port (0: any free one); versionFile may be null */
	public LocalServer(int port, File versionFile) throws IOException {
		this.versionFile = versionFile;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			final Request request = new Request(exchange,
					new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			System.out.println("LocalServer: " + request.method + " " + request.uri
					+ (request.body.isEmpty() ? "" : " " + request.body));
			requests.add(request);
			int status = 200;
			byte[] answer = "OK".getBytes(StandardCharsets.UTF_8);
			if (request.uri.getPath().endsWith("version.txt")) {
				if (versionFile != null && versionFile.isFile()) {
					answer = Files.readAllBytes(versionFile.toPath());
				} else {
					status = 404;
					answer = new byte[0];
				}
			}
			exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The next request received, waiting up to the given seconds; null if none came */
	public Request next(long seconds) throws InterruptedException {
		return requests.poll(seconds, TimeUnit.SECONDS);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		final File file = args.length > 0 ? new File(args[0]) : null;
		final LocalServer server = new LocalServer(args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT, file);
		System.out.println("LocalServer: listening on http://127.0.0.1:" + server.getPort() + "/");
	}
}
