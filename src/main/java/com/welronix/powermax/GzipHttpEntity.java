/*
 * Wraps an HTTP entity so its content reads back gzip-decompressed, and reports the length as -1
 * because the decompressed size is not known in advance.
 */
package com.welronix.powermax;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Wrapper class for decompressing compressed HTTP responses.
 */
/* default */ class GzipHttpEntity extends HttpEntityWrapper {

	/**
	 * Constructor
	 * @param wrapped The compressed entity
	 */
	public GzipHttpEntity(HttpEntity wrapped) {
		super(wrapped);
	}

	@Override
	public InputStream getContent() {

		try {
			return new GZIPInputStream(wrappedEntity.getContent());
		} catch (IOException ioe) {
			throw rethrowUnchecked(ioe);
		}

	}

	@Override
	public long getContentLength() {
		return -1; // unknown
	}

	/**
	 * Rethrows the IOException unwrapped by casting it to an inferred unchecked type, because
	 * getContent cannot declare it.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception) throws T {
		throw (T) exception;
	}

}
