/*
 * Replaces each colon, brace, bracket, comma and quote mark with a space, then splits at
 * whitespace characters and drops blank pieces; null gives an empty list. Example: {"a":[1,2]}
 * gives a, 1, 2.
 */
package t3.utils.search;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class PunctuationTokenizer implements Tokenizer {
  @Override
  public Collection<String> tokenize(String raw) {
    if (raw == null) return Lists.newArrayList();
    String replaced = ":{}[],'\"";
    raw = StringUtils.replaceChars(raw, replaced, StringUtils.repeat(" ", replaced.length()));
    return Arrays.stream(raw.split("\\s"))
        .map(String::trim)
        .filter(StringUtils::isNotBlank)
        .collect(Collectors.toList());
  }
}
