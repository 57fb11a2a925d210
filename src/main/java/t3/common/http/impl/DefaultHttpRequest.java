/*
 * Wraps a library request built by DefaultHttpClient and lets callers add headers, a bearer token
 * and a connect timeout through chained calls. Execution copies the status, headers and body into
 * an ApiResponse.
 */
package t3.common.http.impl;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import t3.common.http.ApiRequest;
import t3.common.http.ApiResponse;
import t3.common.http.UserAgent;

class DefaultHttpRequest implements ApiRequest
{
	private final HttpRequest request;


	DefaultHttpRequest(HttpRequest request)
	{
		this.request = request;
		this.request.getHeaders().setUserAgent(UserAgent.getUserAgent());
	}


	@Override
	public ApiRequest setBearerToken(String token)
	{
		final HttpHeaders headers = request.getHeaders();

		// Each call appends another value, so two calls give ["Bearer a", "Bearer b"] instead of
		// replacing the first. The existing list is copied before the append.
		List authHeaders = headers.getAuthorizationAsList();
		if (authHeaders == null)
			authHeaders = new ArrayList();
		else
			authHeaders = new ArrayList(authHeaders);

		authHeaders.add("Bearer " + token);

		headers.setAuthorization(authHeaders);

		return this;
	}


	@Override
	public ApiRequest setHeader(String key, String value)
	{
		request.getHeaders().set(key, value);
		return this;
	}


	@Override
	public ApiRequest setTimeout(int milliseconds)
	{
		// Only the connect timeout is set; the read timeout keeps the library default.
		request.setConnectTimeout(milliseconds);
		return this;
	}


	@Override
	public ApiResponse execute() throws IOException
	{
		// With this off, 4xx and 5xx replies come back as an ApiResponse instead of an
		// HttpResponseException, so callers must check getStatusCode.
		request.setThrowExceptionOnExecuteError(false);

		HttpResponse response = request.execute();

		Map headers = new HashMap();
		// Each header is copied with all its values as a list of strings, the shape ApiResponse
		// expects.
		for (String key : (Set<String>)response.getHeaders().keySet())
			headers.put(key, response.getHeaders().getHeaderStringValues(key));

		if (response.getMediaType() != null)
		{
			String contentType = "application/json";
			// For application/json without a charset, UTF-8 is set so that parseAsString below
			// decodes the body as UTF-8 and not with the library default; this must happen before
			// that call.
			if (contentType.equals(response.getMediaType().getType() + "/" + response.getMediaType().getSubType()))
				if (response.getMediaType().getCharsetParameter() == null)
					// Narrow content type in way if remote does not provide 'charset' parameter
					// we will encode response using UTF-8
					response.getMediaType().setCharsetParameter(StandardCharsets.UTF_8);
		}

		return new ApiResponse(
			response.getStatusCode(),
			response.getStatusMessage(),
			headers,
			response.parseAsString()
		);
	}
}
