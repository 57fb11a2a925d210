/*
 * Wraps a list of path segments, either empty or parsed from comma-separated URL-encoded text, and
 * hands out unmodifiable copies of it.
 */
package app.utils.connman;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public final class UrlPath
{
	private final List<String> segments;

	public UrlPath(final List<String> segments)
	{
		this.segments = segments;
	}

	public List<String> getPath()
	{
		// Each call builds a fresh unmodifiable snapshot, so callers cannot change the stored list
		// through it.
		return List.copyOf(segments);
	}

	public static UrlPath empty()
	{
		return new UrlPath(List.of());
	}

	// comma separated, URL encoded segments; blank segments are skipped
	public static UrlPath parse(final String str)
	{
		// For example, " a%20b , ,c" splits into three pieces; the blank one is dropped and the
		// others decode to "a b" and "c".
		return new UrlPath(Arrays.stream(str.split(","))
			.map(StringUtils::stripToNull)
			.filter(Objects::nonNull)
			.map(s -> URLDecoder.decode(s, StandardCharsets.UTF_8))
			.collect(Collectors.toList()));
	}
}
