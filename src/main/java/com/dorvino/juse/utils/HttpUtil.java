package com.dorvino.juse.utils;

import java.io.IOException;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * Posts a form to the shop server; the act field names the call.
 */
public class HttpUtil {

	public static final String URL = "http://server.example:8080/api";

	public static String requestJson(NameValuePair... params) throws IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		HttpPost post = new HttpPost(URL);
		post.setEntity(new UrlEncodedFormEntity(Arrays.asList(params), "UTF-8"));
		try {
			HttpResponse response = client.execute(post);
			int code = response.getStatusLine().getStatusCode();
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (code != HttpStatus.SC_OK)
				throw new IOException("HTTP " + code);
			return body;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
