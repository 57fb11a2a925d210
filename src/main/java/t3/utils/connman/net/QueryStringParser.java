/*
 * Keeps the text after the first '?' of a URL, so 'x?a=1?b' keeps 'a=1?b', and iterates its
 * parameters; without '?' there are none.
 */
package t3.utils.connman.net;

/**
 * Parses a query string into parameters.
 */
public class QueryStringParser
{
    final String query;

    public QueryStringParser(String url)
    {
        final int q = url.indexOf("?");
        if (q >= 0)
        {
            query = url.substring(q + 1);
        } else
        {
            query = "";
        }
    }

    public Iterable<String> parameters()
    {
        return new ItemIterable(this);
    }
}
