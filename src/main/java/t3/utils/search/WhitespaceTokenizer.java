/*
 * Splits a string at each whitespace character and drops blank pieces, so "a  b" gives a and b
 * with no empty token; null gives an empty list.
 */
package t3.utils.search;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class WhitespaceTokenizer implements Tokenizer {
  @Override
  public Collection<String> tokenize(String raw) {
    if (raw == null) return Lists.newArrayList();
    return Arrays.stream(raw.split("\\s"))
        .map(String::trim)
        .filter(StringUtils::isNotBlank)
        .collect(Collectors.toList());
  }
}
