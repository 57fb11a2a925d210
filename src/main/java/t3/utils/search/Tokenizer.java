/*
 * Contract for splitting a raw string into a collection of tokens.
 */
package t3.utils.search;

import java.util.Collection;

public interface Tokenizer {
  Collection<String> tokenize(String raw);
}
