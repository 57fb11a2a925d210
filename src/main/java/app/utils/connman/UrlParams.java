/*
 * Helpers for the tool's 3t-prefixed query parameters in a connection URI: parseParams collects
 * them, firstValue reads them and stripParams removes them.
 */
package app.utils.connman;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import t3.utils.connman.net.QueryStringParser;

public class UrlParams {

    /**
     * Names are lowercased to match parseParams' keys and tried in order. The first non-null,
     * non-empty value wins, and "" means nothing was found. With {"3tname": ["", "b"]},
     * firstValue(params, "3tName") gives "b".
     */
    public static String firstValue(final Map<String,List<String>> params, final String ...paramNames) {
        for (final var param : paramNames) {
            final var key = param.toLowerCase();
            if (params.containsKey(key)) {
                for (final var value : params.get(key)) {
                    // first non-empty value wins
                    if (null != value && !value.isEmpty()) {
                        return value;
                    }
                }
            }
        }
        return "";        
    }
    
    public static Map<String, List<String>> parseParams(String uri) {
      final var pairs = new QueryStringParser(uri).parameters();
      final var params = new HashMap<String, List<String>>();
      
      for (final var pair : pairs) {
          // Pairs without = are dropped. Keys are lowercased and values kept as given, and
          // repeated keys collect values in order, so 3tName=a and 3tname=b give {"3tname": ["a",
          // "b"]}.
          final var idx = pair.indexOf("=");
          if (idx >= 0) {
              final var key = pair.substring(0, idx).toLowerCase();
              // restrict tool params to our prefixed ones
              if (!key.startsWith("3t")) {
                  continue;
              }
              
              final var value = pair.substring(idx + 1);
              final var values = params.getOrDefault(key, new ArrayList<>());
              values.add(value);
              params.put(key, values);
          }
      }
      
      return params;
  }
    
  public static String stripParams(String uri) {     
      final var pairs = new QueryStringParser(uri).parameters();
      for (var iter = pairs.iterator(); iter.hasNext();) {
          var pair = iter.next();
          // This prefix check is case-sensitive, and every occurrence of the pair text in the URI
          // is removed.
          if (pair.startsWith("3t")) { 
              if (iter.hasNext()) {
                  pair = pair + "&"; // also strip the following separator
              }
              uri = uri.replaceAll(Pattern.quote(pair), "");
          }        
      }
      return uri;
  }

}
