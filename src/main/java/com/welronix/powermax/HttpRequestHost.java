/*
 * Wraps one Apache HttpClient whose interceptors add fixed request headers and swap in an
 * unpacking entity for gzip answers. post builds a form body from a map, sends it through that
 * client and folds the outcome into one string.
 */
package com.welronix.powermax;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Posts form data and returns the answer as text. Every request asks for gzip through the default
 * headers; a gzip answer is unpacked through GzipHttpEntity. Failures return a text holding
 * HTTP_RESPONSE_ERROR instead of throwing.
 */
class HttpRequestHost {
    static final String HTTP_RESPONSE_ERROR = "HTTP_RESPONSE_ERROR";

    private final DefaultHttpClient client = new DefaultHttpClient();

    HttpRequestHost() {
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept-Encoding", "gzip");
        // The Accept-Encoding header reaches requests through this interceptor, so a server may
        // answer compressed, which the response interceptor below handles.
        client.addRequestInterceptor(new HeaderInterceptor(this, headers));
        client.addResponseInterceptor(new HttpResponseInterceptor() {
            public void process(final HttpResponse response, final HttpContext context) {
                final HttpEntity entity = response.getEntity();
                final Header encoding = entity == null ? null : entity.getContentEncoding();
                // Only a Content-Encoding of gzip, in any letter case, is wrapped; a missing
                // entity or any other encoding leaves the response as it is.
                if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
                    response.setEntity(new GzipHttpEntity(entity));
                }
            }
        });
    }

    /** Posts the map's entries form-urlencoded; any answer but 2xx counts as an error. */
    String post(final String url, final Map params) {
        try {
            final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            for (final Object key : params.keySet()) {
                // String.valueOf turns a null value into the text "null" in the form body.
                pairs.add(new BasicNameValuePair(String.valueOf(key), String.valueOf(params.get(key))));
            }
            final HttpPost request = new HttpPost(url);
            request.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            final HttpResponse response = client.execute(request);
            final int status = response.getStatusLine().getStatusCode();
            final String text = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
            // status / 100 == 2 accepts 200 to 299; e.g. a 404 returns "HTTP_RESPONSE_ERROR 404"
            // and drops the body text.
            return status / 100 == 2 ? text : HTTP_RESPONSE_ERROR + " " + status;
        } catch (Exception e) {
            // The exception's toString follows the marker, so callers see its class and message in
            // place of a status code.
            return HTTP_RESPONSE_ERROR + " " + e;
        }
    }
}
