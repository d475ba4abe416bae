/*
 * Turns an Apache HttpClient reply into its body text for callers that pass this handler to
 * execute, and fails on every status outside 2xx.
 */
package cn.fendelia.mobile.business.impl.http;

import cn.fendelia.mobile.Util;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * Gives the body of a 2xx reply as a string (UTF-8 unless the reply names its charset); any other
 * status throws HttpResponseException.
 */
public class AdvancedResponseHandler implements ResponseHandler<String> {

	public String handleResponse(HttpResponse response) throws IOException {
		StatusLine statusLine = response.getStatusLine();
		HttpEntity entity = response.getEntity();
		// Accepts 200 to 299 inclusive: for example 204 passes, while 304 and 404 throw.
		if (statusLine.getStatusCode() < 200 || statusLine.getStatusCode() >= 300) {
			// Consuming the body before throwing releases the connection back to its manager.
			EntityUtils.consume(entity);
			throw new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
		}
		// A reply with no entity gives null, not an empty string.
		return entity == null ? null : EntityUtils.toString(entity, Util.default_charset);
	}
}
