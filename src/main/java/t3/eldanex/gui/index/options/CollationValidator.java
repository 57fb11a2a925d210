/*
 * Checks a collation document field by field and returns the first problem as a message, or empty
 * when none is found. For each known key that is present, validate first checks the Java type of
 * the value. For string and integer options it then checks that the value is one of the allowed
 * values from the locale table or the option enums, each of which supplies its own error text.
 * Boolean options are only type-checked, absent keys are skipped, and keys outside the nine listed
 * are not looked at.
 */
package t3.eldanex.gui.index.options;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import app.utils.document.ObjectField;

public class CollationValidator
{
	/**
	 * Field names as they appear in the collation document; Alternate and CaseFirst also use these
	 * names in their error texts.
	 */
	public static final String LOCALE_KEY           = "locale";
	public static final String STRENGTH_KEY         = "strength";
	public static final String CASE_LEVEL_KEY       = "caseLevel";
	public static final String CASE_FIRST_KEY       = "caseFirst";
	public static final String NUMERIC_ORDERING_KEY = "numericOrdering";
	public static final String ALTERNATE_KEY        = "alternate";
	public static final String MAX_VARIABLE_KEY     = "maxVariable";
	public static final String BACKWARDS_KEY        = "backwards";
	public static final String NORMALIZATION_KEY    = "normalization";
	
	/**
	 * Private constructor: the class is used only through its static members.
	 */
	private CollationValidator()
	{

	}

	/**
	 * Maps each display label to the locale code sent with the collation. Validation accepts a
	 * locale only if it equals one of the values, while the error message shows the keys.
	 * ImmutableMap keeps insertion order, so the message lists labels in this order, and the
	 * builder throws at class load if a key is repeated.
	 */
	public final static Map locales = ImmutableMap.<String, String> builder()
			.put("en_US - English (United States)", "en_US")
			.put("en_US_POSIX - English (United States, Computer)", "en_US_POSIX")
			.put("en - English", "en")
			.put("af - Afrikaans", "af")
			.put("sq - Albanian", "sq")
			.put("am - Amharic", "am")
			.put("ar - Arabic", "ar")
			.put("ar@collation=compat - Arabic", "ar@collation=compat")
			.put("hy - Armenian", "hy")
			.put("as - Assamese", "as")
			.put("az - Azeri", "az")
			.put("az@collation=search - Azeri", "az@collation=search")
			.put("bn - Bengali", "bn")
			.put("be - Belarusian", "be")
			.put("bn@collation=traditional- Bengali", "bn@collation=traditional")
			.put("bs - Bosnian", "bs")
			.put("bs@collation=search - Bosnian", "bs@collation=search")
			.put("bs_Cyrl - Bosnian (Cyrillic)", "bs_Cyrl")
			.put("bg - Bulgarian", "bg")
			.put("my - Burmese", "my")
			.put("ca - Catalan", "ca")
			.put("ca@collation=search - Catalan", "ca@collation=search")
			.put("chr - Cherokee", "chr")
			.put("zh - Chinese", "zh")
			.put("zh@collation=big5han - Chinese", "zh@collation=big5han")
			.put("zh@collation=gb2312han - Chinese", "zh@collation=gb2312han")
			.put("zh@collation=pinyin - Chinese", "zh@collation=pinyin")
			.put("zh@collation=unihan - Chinese", "zh@collation=unihan")
			.put("zh@collation=zhuyin - Chinese", "zh@collation=zhuyin")
			.put("zh_Hant - Chinese (Traditional)", "zh_Hant")
			.put("zh_Hant@collation=stroke - Chinese (Traditional)", "zh_Hant@collation=stroke")
			.put("hr - Croatian", "hr")
			.put("hr@collation=search - Croatian", "hr@collation=search")
			.put("cs - Czech", "cs")
			.put("cs@collation=search - Czech", "cs@collation=search")
			.put("da - Danish", "da")
			.put("da@collation=search - Danish", "da@collation=search")
			.put("nl - Dutch", "nl")
			.put("dz - Dzongkha", "dz")
			.put("eo - Esperanto", "eo")
			.put("et - Estonian", "et")
			.put("ee - Ewe", "ee")
			.put("fo - Faroese", "fo")
			.put("fil - Filipino", "fil")
			.put("fi_FI - Finnish", "fi_FI")
			.put("fi_FI@collation=search - Finnish", "fi_FI@collation=search")
			.put("fi_FI@collation=traditional - Finnish", "fi_FI@collation=traditional")
			.put("fr - French", "fr")
			.put("fr_CA - French (Canada)", "fr_CA")
			.put("gl - Galician", "gl")
			.put("gl@collation=search - Galician", "gl@collation=search")
			.put("ka - Georgian", "ka")
			.put("de - German", "de")
			.put("de@collation=search - German", "de@collation=search")
			.put("de@collation=eor - German", "de@collation=eor")
			.put("de@collation=phonebook - German", "de@collation=phonebook")
			.put("de_AT - German (Austria)", "de_AT")
			.put("de_AT@collation=phonebook - German (Austria)", "de_AT@collation=phonebook")
			.put("el - Greek", "el")
			.put("gu - Gujarati", "gu")
			.put("ha - Hausa", "ha")
			.put("haw - Hawaiian", "haw")
			.put("he - Hebrew", "he")
			.put("he@collation=search - Hebrew", "he@collation=search")
			.put("hi - Hindi", "hi")
			.put("hu - Hungarian", "hu")
			.put("is - Icelandic", "is")
			.put("is@collation=search - Icelandic", "is@collation=search")
			.put("ig - Igbo", "ig")
			.put("smn - Inari Sami", "smn")
			.put("smn@collation=search - Inari Sami", "smn@collation=search")
			.put("id - Indonesian", "id")
			.put("ga - Irish", "ga")
			.put("it - Italian", "it")
			.put("ja - Japanese", "ja")
			.put("ja@collation=unihan - Japanese", "ja@collation=unihan")
			.put("kl - Kalaallisut", "kl")
			.put("kl@collation=search - Kalaallisut", "kl@collation=search")
			.put("kn - Kannada", "kn")
			.put("kn@collation=traditional - Kannada", "kn@collation=traditional")
			.put("kk - Kazakh", "kk")
			.put("km - Khmer", "km")
			.put("kok - Konkani", "kok")
			.put("ko - Korean", "ko")
			.put("ko@collation=search - Korean", "ko@collation=search")
			.put("ko@collation=searchjl - Korean", "ko@collation=searchjl")
			.put("ko@collation=unihan - Korean", "ko@collation=unihan")
			.put("ky - Kyrgyz", "ky")
			.put("lkt - Lakota", "lkt")
			.put("lo - Lao", "lo")
			.put("lv - Latvian", "lv")
			.put("ln - Lingala", "ln")
			.put("ln@collation=phonetic - Lingala", "ln@collation=phonetic")
			.put("lt - Lithuanian", "lt")
			.put("dsb - Lower Sorbian", "dsb")
			.put("lb - Luxembourgish", "lb")
			.put("mk - Macedonian", "mk")
			.put("ms - Malay", "ms")
			.put("ml - Malayalam", "ml")
			.put("mt - Maltese", "mt")
			.put("mr - Marathi", "mr")
			.put("mn - Mongolian", "mn")
			.put("ne - Nepali", "ne")
			.put("se - Northern Sami", "se")
			.put("se@collation=search - Northern Sami", "se@collation=search")
			.put("nb - Norwegian Bokm\u00e5l", "nb")
			.put("nb@collation=search - Norwegian Bokm\u00e5l", "nb@collation=search")
			.put("nn - Norwegian Nynorsk", "nn")
			.put("nn@collation=search - Norwegian Nynorsk", "nn@collation=search")
			.put("or - Oriya", "or")
			.put("om - Oromo", "om")
			.put("ps - Pashto", "ps")
			.put("fa - Persian", "fa")
			.put("fa_AF - Persian (Afghanistan)", "fa_AF")
			.put("pl - Polish", "pl")
			.put("pt - Portuguese", "pt")
			.put("pa - Punjabi", "pa")
			.put("ro - Romanian", "ro")
			.put("ru - Russian", "ru")
			.put("sr - Serbian", "sr")
			.put("sr_Latn - Serbian (Latin)", "sr_Latn")
			.put("sr_Latn@collation=search - Serbian (Latin)", "sr_Latn@collation=search")
			.put("si - Sinhala", "si")
			.put("si@collation=dictionary - Sinhala", "si@collation=dictionary")
			.put("sk - Slovak", "sk")
			.put("sk@collation=search - Slovak", "sk@collation=search")
			.put("sl - Slovenian", "sl")
			.put("es - Spanish", "es")
			.put("es@collation=search - Spanish", "es@collation=search")
			.put("es@collation=traditional - Spanish", "es@collation=traditional")
			.put("sw - Swahili", "sw")
			.put("sv - Swedish", "sv")
			.put("sv@collation=search - Swedish", "sv@collation=search")
			.put("ta - Tamil", "ta")
			.put("te - Telugu", "te")
			.put("th - Thai", "th")
			.put("bo - Tibetan", "bo")
			.put("to - Tongan", "to")
			.put("tr - Turkish", "tr")
			.put("tr@collation=search - Turkish", "tr@collation=search")
			.put("uk - Ukrainian", "uk")
			.put("hsb - Upper Sorbian", "hsb")
			.put("ur - Urdu", "ur")
			.put("ug - Uyghur", "ug")
			.put("vi - Vietnamese", "vi")
			.put("vi@collation=traditional - Vietnamese", "vi@collation=traditional")
			.put("wae - Walser", "wae")
			.put("cy - Welsh", "cy")
			.put("yi - Yiddish", "yi")
			.put("yi@collation=search - Yiddish", "yi@collation=search")
			.put("yo - Yoruba", "yo")
			.put("zu - Zulu", "zu")
			.build();

	/**
	 * Used for both a non-string locale and an unknown locale code, so its first line speaks of
	 * type even when the value is a string; the list that follows gives every label in map order.
	 */
	static String getLocaleErrorMessage()
	{
		StringBuilder message = new StringBuilder()
			.append("The value of \"").append(LOCALE_KEY).append("\" must be 'String'.")
			.append("\n\nPlease choose a valid value from the following:\n");
		
		// The unchecked cast is needed because locales is declared as a raw Map; its keys are all
		// String labels.
		for(String localeKey : (Set<String>) CollationValidator.locales.keySet())
		{
			message.append(localeKey).append("\n");
		}
		
		return message.toString();
	}

	static String getCaseLevelErrorMessage()
	{
		return getBooleanErrorMessage(CASE_LEVEL_KEY);
	}

	static String getNumericOrderingErrorMessage() 
	{
		return getBooleanErrorMessage(NUMERIC_ORDERING_KEY);
	}
	
	static String getBackwardsErrorMessage()
	{
		return getBooleanErrorMessage(BACKWARDS_KEY);
	}
	
	static String getNormalizationErrorMessage()
	{
		return getBooleanErrorMessage(NORMALIZATION_KEY);
	}
	
	/**
	 * Shared text for the four boolean options; for BACKWARDS_KEY it reads: Value of "backwards"
	 * must be Boolean.
	 */
	private static String getBooleanErrorMessage(String collationFieldKey)
	{
		return String.format("Value of \"%s\" must be Boolean.", collationFieldKey);
	}
	
	/**
	 * StringUtils.strip removes any run of single or double quote characters from both ends, so
	 * 'fr', "fr" and '"fr"' all become fr, while inner quotes stay; a null input gives null.
	 */
	private static String stripQuotes(String str)
	{
		return StringUtils.strip(str, "'\"");
	}

	/**
	 * A null collation counts as valid. Checks run in a fixed order: locale, strength, caseFirst,
	 * caseLevel, numericOrdering, alternate, maxVariable, backwards, normalization. The first
	 * failure returns at once, so a document with a bad locale and a bad strength reports only the
	 * locale.
	 */
	public static Optional<String> validate(ObjectField collation)
	{
		if (collation == null)
		{
			return Optional.empty();
		}

		// getField returning null means the key is absent, which is allowed for every option.
		if (collation.getField(LOCALE_KEY) != null)
		{
			// any string or not?
			if (!(collation.getField(LOCALE_KEY).getValue() instanceof String))
			{
				return Optional.of(getLocaleErrorMessage());
			}

			// The value keeps any quotes; only the lookup uses the stripped form, so a quoted 'de'
			// is accepted as de.
			String localeKey = (String) collation.getField(LOCALE_KEY).getValue();
			
			if (!CollationValidator.locales.containsValue(stripQuotes(localeKey)))
			{
				return Optional.of(getLocaleErrorMessage());
			}
		}

		if (collation.getField(STRENGTH_KEY) != null)
		{
			// an integer or not?
			if (!(collation.getField(STRENGTH_KEY).getValue() instanceof Integer))
			{
				return Optional.of(Strength.getStrengthErrorMessage());
			}
			
			// Allowed numbers come from Strength, which also supplies the message for both
			// failures.
			if(!Strength.hasStrength((Integer)collation.getField(STRENGTH_KEY).getValue()))
			{
				return Optional.of(Strength.getStrengthErrorMessage());
			}
		}

		if (collation.getField(CASE_FIRST_KEY) != null)
		{
			// any string or not?
			if (!(collation.getField(CASE_FIRST_KEY).getValue() instanceof String))
			{
				return Optional.of(CaseFirst.getCaseFirstErrorMessage());
			}
			
			// Unlike the locale, the value is not stripped of quotes, so 'upper' with quotes does
			// not match UPPER.
			if(!CaseFirst.hasCaseFirst((String)collation.getField(CASE_FIRST_KEY).getValue()))
			{
				return Optional.of(CaseFirst.getCaseFirstErrorMessage());
			}
		}

		if (collation.getField(CASE_LEVEL_KEY) != null)
		{
			// Boolean options are only type-checked: any Boolean passes, and a string such as
			// "true" fails.
			if (!(collation.getField(CASE_LEVEL_KEY).getValue() instanceof Boolean))
			{
				return Optional.of(getCaseLevelErrorMessage());
			}
		}

		if (collation.getField(NUMERIC_ORDERING_KEY) != null)
		{
			if (!(collation.getField(NUMERIC_ORDERING_KEY).getValue() instanceof Boolean))
			{
				return Optional.of(getNumericOrderingErrorMessage());
			}
		}

		if (collation.getField(ALTERNATE_KEY) != null)
		{
			if (!(collation.getField(ALTERNATE_KEY).getValue() instanceof String))
			{
				return Optional.of(Alternate.getAlternateErrorMessage());
			}
			
			// Matched exactly against Alternate values, so "shifted" passes while "SHIFTED" fails.
			if(!Alternate.hasAlternate((String)collation.getField(ALTERNATE_KEY).getValue()))
			{
				return Optional.of(Alternate.getAlternateErrorMessage());
			}
		}

		if (collation.getField(MAX_VARIABLE_KEY) != null)
		{
			if (!(collation.getField(MAX_VARIABLE_KEY).getValue() instanceof String))
			{
				return Optional.of(MaxVariable.getMaxVariableErrorMessage());
			}		
		
			// Allowed values come from MaxVariable, which also supplies the text for both
			// failures.
			if(!MaxVariable.hasMaxVariable((String)collation.getField(MAX_VARIABLE_KEY).getValue()))
			{
				return Optional.of(MaxVariable.getMaxVariableErrorMessage());
			}
		}

		if (collation.getField(BACKWARDS_KEY) != null)
		{
			if (!(collation.getField(BACKWARDS_KEY).getValue() instanceof Boolean))
			{
				return Optional.of(getBackwardsErrorMessage());
			}
		}

		if (collation.getField(NORMALIZATION_KEY) != null)
		{
			if (!(collation.getField(NORMALIZATION_KEY).getValue() instanceof Boolean))
			{
				return Optional.of(getNormalizationErrorMessage());
			}
		}
	
		// Reached when every present key passed, including a collation with none of the known
		// keys.
		return Optional.empty();
	}

}
