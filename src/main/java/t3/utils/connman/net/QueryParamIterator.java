/*
 * Walks the query text held by its source from left to right. It splits the text into parameters
 * at each '&' or ';' and turns the '&amp;' entity into a literal '&'. position is its only state
 * and advances past each separator, so hasNext stays true until the text is used up.
 */
package t3.utils.connman.net;

import java.util.Iterator;

class QueryParamIterator implements Iterator<String>
{
    final ItemIterable source;
    int position;

    QueryParamIterator(ItemIterable source)
    {
        this.source = source;
        this.position = 0;
    }

    @Override
    public boolean hasNext()
    {
        return position < source.source.query.length();
    }

    /**
     * Reads up to the next '&' or ';' and consumes that separator. "&amp;" becomes a literal '&',
     * so "a=1&amp;b;c" yields "a=1&b" and then "c".
     */
    public String nextParam()
    {
        final StringBuilder result = new StringBuilder();

        while (position < source.source.query.length())
        {
            // The entity test must come before the separator test; otherwise the '&' of '&amp;'
            // would end the parameter. A trailing separator ends iteration: 'a=1&' yields only
            // 'a=1', while 'a&&b' yields 'a', an empty string and 'b'.
            if (source.source.query.substring(position).startsWith("&amp;"))
            {
                result.append('&');
                position += "&amp;".length();
            } else if (source.source.query.charAt(position) == '&' || source.source.query.charAt(position) == ';')
            {
                position++;
                break;
            } else
            {
                result.append(source.source.query.charAt(position));
                position++;
            }
        }

        return result.toString();
    }

    @Override
    public void remove()
    {

    }

    @Override
    public String next()
    {
        return nextParam();
    }
}
