/*
 * Posts URL-encoded forms through one shared client, with a fresh HttpContext per caller when
 * wanted. I/O failures come back unchecked.
 */
package com.galvetia.smart.helper;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpClientHelper {
	/**
	 * One default client for the whole process, reused by every post so its connections are pooled
	 * across calls.
	 */
	private static final CloseableHttpClient CLIENT = HttpClients.createDefault();

	public static HttpContext getLocalContext() {
		return new BasicHttpContext();
	}

	/**
	 * Posts the parameters as a form; the caller consumes the entity of the response.
	 */
	public static HttpResponse requestPost(String url, List<NameValuePair> params, HttpContext context) {
		HttpPost post = new HttpPost(url);
		try {
			// Fields are encoded as UTF-8. An unsupported encoding is an IOException subtype and
			// is rethrown below.
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			return CLIENT.execute(post, context);
		} catch (IOException e) {
			// Wraps the checked IOException so callers need no throws clause; the URL goes into
			// the message.
			throw new IllegalStateException("Failed to post to " + url, e);
		}
	}
}
