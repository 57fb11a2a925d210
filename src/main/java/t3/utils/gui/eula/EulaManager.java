/*
 * Builds the EULA text for an SWT widget and a hash of that text. A bundled resource is read,
 * blocks tagged <FEATURE_...> are dropped when their name is in the getActiveFeatures list, and
 * clause tokens are numbered in two passes before being wrapped in an EulaDocument. getEulaHash
 * runs the same pipeline once and keeps its result in a static field.
 */
package t3.utils.gui.eula;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.codec.binary.Base64;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.utils.FeatureFlags;
import t3.utils.swt.GridDataBuilder;
import t3.utils.policy.PolicySettings;

public class EulaManager {

	public static final String TEAM_SHARING_FEATURE = "FEATURE_ELDEREX";
	public static final String TELEMETRY_FEATURE = "FEATURE_TELEMETRY";

	private static EulaManager instance;
	private static EulaHash cachedHash;

	private EulaManager() {
	}

	public static EulaManager getInstance() {
		if (instance == null) {
			instance = new EulaManager();
		}
		return instance;
	}

	public void createEulaText(Composite composite) {
		StyledText styledText = new StyledText(composite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		styledText.setMargins(0, 10, 20, 0);
		styledText.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		styledText.setEditable(false);
		EulaDocument eula = parseEula(openEulaStream());
		styledText.setText(eula.getText());

		StyleRange styleRange = new StyleRange();
		styleRange.start = 0;
		// The length comes from the header string, which is not put into the widget, so that many
		// leading characters of the EULA text are italicised.
		styleRange.length = eula.getHeader().length();
		styleRange.fontStyle = SWT.ITALIC;
		styledText.setStyleRange(styleRange);

		styledText.setJustify(true);
	}

	public InputStream openEulaStream() {
		String eulaPath = FeatureFlags.ROBO.isEnabled() ? "/t3/utils/gui/3T-EULA-CE.txt" : "/t3/utils/gui/3T-EULA.txt";
		// A missing resource throws NullPointerException here, before parseEulaFor's catch block
		// is entered.
		return Objects.requireNonNull(getClass().getResourceAsStream(eulaPath));
	}

	public EulaDocument parseEula(InputStream eulaStream) {
		return parseEulaFor(eulaStream, getActiveFeatures());
	}

	public EulaDocument parseEulaFor(InputStream eulaStream, List<String> activeFeatures) {
		String header = "3T Software Labs Limited \n\n";
		try {
			StringBuilder filteredEula = filterClauses(eulaStream, activeFeatures);
			BufferedReader filteredEulaReader = new BufferedReader(new StringReader(filteredEula.toString()));

			Map<String, Integer> clauseContent = collectClauseNumbers(filteredEulaReader);

			// The first pass consumed the previous reader; all numbers must be known before
			// replacing so references to later clauses resolve.
			filteredEulaReader = new BufferedReader(new StringReader(filteredEula.toString()));
			String renumberedEula = replaceClauseNumbers(filteredEulaReader, clauseContent);

			return new EulaDocument(header, renumberedEula.stripTrailing());
		} catch (IOException | NullPointerException e) {
			Logger.error(e, "Unable to read 3T EULA file.");
			return new EulaDocument(header, "Unable to read 3T EULA file.");
		}
	}

	/**
	 * Names in this list mark tagged blocks that filterClauses removes.
	 */
	private List<String> getActiveFeatures() {
		List<String> activeFeatures = new ArrayList<>();

		if (!FeatureFlags.TEAM_SHARING.isEnabled(true)) {
			activeFeatures.add(TEAM_SHARING_FEATURE);
		}

		if (PolicySettings.isTelemetryPolicySet()) {
			activeFeatures.add(TELEMETRY_FEATURE);
		}

		return activeFeatures;
	}

	/**
	 * Tags must sit alone on a line and are never copied. Inside a block only its own closing tag
	 * is recognised, so a nested opening tag is copied as text. A kept block gets one extra line
	 * separator after it. Example: with FEATURE_TELEMETRY listed, <FEATURE_TELEMETRY>, x,
	 * </FEATURE_TELEMETRY> yield nothing.
	 */
	private StringBuilder filterClauses(InputStream eulaStream, List<String> activeFeatures) throws IOException {
		StringBuilder filteredEula = new StringBuilder();
		BufferedReader eulaReader = new BufferedReader(new InputStreamReader(eulaStream, StandardCharsets.UTF_8));
		String currentLine;
		boolean clauseOpened = false;
		String clauseName = "";

		while ((currentLine = eulaReader.readLine()) != null) {
			Pattern pattern = clauseOpened ? Pattern.compile("^</" + clauseName + ">$") : Pattern.compile("^<(FEATURE_[A-Z_]+)>$");
			Matcher matcher = pattern.matcher(currentLine);
			boolean featureActive = activeFeatures.contains(clauseName);

			if (matcher.find()) {
				filteredEula.append(clauseOpened && !featureActive ? System.lineSeparator() : "");
				clauseOpened = !clauseOpened;
				clauseName = clauseOpened ? matcher.group(1) : "";
			} else {
				filteredEula.append(featureActive ? "" : currentLine + System.lineSeparator());
			}
		}
		return filteredEula;
	}

	/**
	 * A token is CLAUSE_ plus one capital letter at the start of a line; numbers go 1, 2, ... by
	 * first appearance, and a repeat keeps its first number.
	 */
	private Map<String, Integer> collectClauseNumbers(BufferedReader filteredEulaReader) throws IOException {
		Integer clauseCounter = 1;
		String currentLine;
		Map<String, Integer> clauseContent = new HashMap<>();

		while ((currentLine = filteredEulaReader.readLine()) != null) {
			Pattern pattern = Pattern.compile("^CLAUSE_[A-Z]");
			Matcher matcher = pattern.matcher(currentLine);

			while (matcher.find()) {
				String currentClause = matcher.group();
				if (Strings.isNullOrEmpty(currentClause)) {
					continue;
				}
				if (!clauseContent.containsKey(currentClause)) {
					clauseContent.put(currentClause, clauseCounter++);
				}
			}
		}
		return clauseContent;
	}

	/**
	 * Tokens match anywhere in a line here, so cross-references get the heading's number; tokens
	 * absent from the map stay as written because later appends copy them. Example: CLAUSE_B Terms
	 * and CLAUSE_D Law, see CLAUSE_B become 1 Terms and 2 Law, see 1.
	 */
	private String replaceClauseNumbers(BufferedReader filteredEulaReader, Map<String, Integer> clauseContent) throws IOException {
		String currentLine;
		StringBuilder renumberedEula = new StringBuilder();

		while ((currentLine = filteredEulaReader.readLine()) != null) {
			Pattern pattern = Pattern.compile("CLAUSE_[A-Z]");
			Matcher matcher = pattern.matcher(currentLine);

			while (matcher.find()) {
				String currentClause = matcher.group();
				if (Strings.isNullOrEmpty(currentClause)) {
					continue;
				}
				if (clauseContent.containsKey(currentClause)) {
					matcher.appendReplacement(renumberedEula, clauseContent.get(currentClause).toString());
				}
			}
			matcher.appendTail(renumberedEula);
			// The last line also gets a separator; parseEulaFor strips it.
			renumberedEula.append(System.lineSeparator());
		}
		return renumberedEula.toString();
	}

	public EulaHash getEulaHash() {
		// Computed once per process from the features active at the first call; later flag or
		// policy changes do not alter it.
		if (cachedHash == null) {
			cachedHash = computeHash(parseEula(openEulaStream()).getText());
		}
		return cachedHash;
	}

	/**
	 * The 32-byte SHA-256 digest becomes 43 URL-safe Base64 characters without padding, so the
	 * hash is never null.
	 */
	public EulaHash computeHash(String text) {
		String hasEulaAccepted = Base64.encodeBase64URLSafeString(DigestUtils.sha256(text));
		return new EulaHash(hasEulaAccepted);
	}
}
