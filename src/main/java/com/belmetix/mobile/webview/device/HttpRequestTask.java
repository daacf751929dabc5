/*
 * Runs one HTTP GET on a background thread and hands the body to a listener on the main thread.
 * The parameters must be the URL string, a Boolean redirect flag and a header map or null; a wrong
 * type or count throws inside doInBackground and ends as null.
 */
package com.belmetix.mobile.webview.device;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

// execute(url, followRedirects, headers): sends a GET off the main thread; the listener gets the answer (null on failure)
public class HttpRequestTask extends AsyncTask<Object, Void, String> {

	public interface Listener {
		void onResponse(String response);
	}

	private final Listener listener;

	public HttpRequestTask(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Object... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL((String) params[0]).openConnection();
			conn.setInstanceFollowRedirects((Boolean) params[1]);
			Map<?, ?> headers = (Map<?, ?>) params[2];
			if (headers != null) {
				for (Map.Entry<?, ?> header : headers.entrySet()) {
					// Entries with null values are skipped, and keys and values are sent as their
					// string forms.
					if (header.getValue() != null) {
						conn.setRequestProperty(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
					}
				}
			}
			int status = conn.getResponseCode();
			// Status 400 and above reads the error stream, so an error body still comes back as
			// text, e.g. a 404 page, rather than failing.
			InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
				in.close();
			}
			Log.i("Acme SDK", "Request " + params[0] + " answered " + status);
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.e("Acme SDK", "Request failed " + params[0], e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (listener != null) {
			listener.onResponse(result);
		}
	}
}
