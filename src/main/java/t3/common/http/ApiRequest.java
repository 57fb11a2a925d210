package t3.common.http;

import java.io.IOException;

/**
 * Setters return the same request so calls can be chained before execute().
 */
public interface ApiRequest
{
	ApiRequest setBearerToken(String token);


	ApiRequest setHeader(String key, String value);


	/**
	 * Only the connect timeout is applied; reads are not bounded by this value.
	 */
	ApiRequest setTimeout(int milliseconds);


	ApiResponse execute() throws IOException;


	/**
	 * Same as setTimeout, for callers that chain with* names.
	 */
	default ApiRequest withTimeout(int milliseconds)
	{
		return setTimeout(milliseconds);
	}


	/**
	 * Same as setBearerToken, for callers that chain with* names.
	 */
	default ApiRequest withAccessToken(String token)
	{
		return setBearerToken(token);
	}
}
