/*
 * Builds and reads dot-separated edition flag strings such as "sub.nc.poc", in which each flag
 * appears only when its boolean is true and always in the order sub, nc, poc, proj.
 */
package t3.common.license;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class EditionFlags {

	public static String buildEditionString(boolean sub, boolean nc, boolean poc, boolean proj) {
		List<String> tokens = new ArrayList<String>();
		if (sub) {
			tokens.add("sub");
		}
		if (nc) {
			tokens.add("nc");
		}
		if(poc) {
			tokens.add("poc");
		}
		if(proj) {
			tokens.add("proj");
		}

		return StringUtils.join(tokens, ".");
	}

	public static boolean isSubEdition(String editionString) {
		// This tests only the leading text, because buildEditionString always puts sub first; the
		// other checks instead look for a whole dot-separated token.
		return editionString.startsWith("sub");
	}

	public static boolean isNcEdition(String editionString) {
		String[] flags = editionString.split(Pattern.quote("."));
		return Arrays.asList(flags).contains("nc");
	}
	
	public static boolean isPocEdition(String editionString) {
		String[] flags = editionString.split(Pattern.quote("."));
		return Arrays.asList(flags).contains("poc");
	}

	public static boolean isProjEdition(String editionString) {
		String[] flags = editionString.split(Pattern.quote("."));
		return Arrays.asList(flags).contains("proj");
	}
}
