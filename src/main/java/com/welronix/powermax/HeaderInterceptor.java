/*
 * Adds a fixed set of default headers to each outgoing Apache HTTP request.
 */
package com.welronix.powermax;

import java.util.Map;
import java.util.Set;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

class HeaderInterceptor implements HttpRequestInterceptor {
    final HttpRequestHost owner;
    private final Map headers;

    HeaderInterceptor(final HttpRequestHost owner, final Map headers) {
        this.owner = owner;
        this.headers = headers;
    }

    @SuppressWarnings("unchecked")
    public void process(final HttpRequest request, final HttpContext c) {
        for (final String key : (Set<String>) headers.keySet()) {
            // Headers the request already carries are kept, so per-request values win over the
            // defaults; map values must be Strings or the cast fails.
            if (!request.containsHeader(key)) {
                request.addHeader(key, (String) headers.get(key));
            }
        }
    }
}
