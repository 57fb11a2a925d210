/*
 * Holds an HTTP response's status, headers and body, and parses the body as JSON when asked.
 * Header names are lowercased when the response is built, so lookups ignore case.
 */
package t3.common.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ApiResponse
{
	private final int statusCode;
	private final String statusMessage;
	private final Map headers;
	private final String body;

	public ApiResponse(int statusCode, String statusMessage, Map headers, String body)
	{
		this.statusCode     = statusCode;
		this.statusMessage  = statusMessage;
		this.headers        = normalizeHeaders(headers);
		this.body           = body;
	}


	public int getStatusCode()
	{
		return statusCode;
	}


	public String getStatusMessage()
	{
		return statusMessage;
	}


	public List getHeaderValues(String key)
	{
		// The key is lowercased the same way as in normalizeHeaders, so "Content-Type" and
		// "content-type" find the same list. An absent header gives an empty list, never null.
		return (List)headers.getOrDefault(normalizeKey(key), Collections.emptyList());
	}


	public String getBody()
	{
		return body;
	}


	public JsonObject getBodyAsJsonObject()
	{
		// A blank body (null, empty or only whitespace) gives an empty object instead of a parse
		// error. A JSON body that is not an object makes getAsJsonObject throw.
		if (StringUtils.isBlank(body))
			// Create default empty JSON object if body not specified
			return new JsonObject();

		return new JsonParser().parse(body).getAsJsonObject();
	}


	public JsonArray getBodyAsJsonArray()
	{
		if (StringUtils.isBlank(body))
			// Create default empty JSON Array if body not specified
			return new JsonArray();

		return new JsonParser().parse(body).getAsJsonArray();
	}




	private static Map normalizeHeaders(Map headers)
	{
		Map resultHeaders = new HashMap();
		// Names that differ only in case are merged: "Set-Cookie" → [a] and "set-cookie" → [b]
		// become "set-cookie" → [a, b], in the source map's iteration order. Each key must be a
		// String and each value a Collection, or the casts fail.
		for (Map.Entry entry : (Set<Map.Entry>)headers.entrySet())
		{
			List values = (List)resultHeaders.computeIfAbsent(
				normalizeKey((String)entry.getKey()),
				key -> new ArrayList()
			);

			values.addAll((Collection)entry.getValue());
		}

		return resultHeaders;
	}


	private static String normalizeKey(String key)
	{
		// Locale.ENGLISH keeps lowercasing independent of the default locale, so a Turkish locale
		// cannot turn "I" into a dotless i.
		return key.toLowerCase(Locale.ENGLISH);
	}
}
