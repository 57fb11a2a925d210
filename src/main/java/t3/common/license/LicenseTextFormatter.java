/*
 * Produces the text block shown to users between two "---" lines: license details when a license
 * is given, then the key wrapped in '#' marks and broken into lines. extractLicenseKey reverses
 * that wrapping, so text produced here can be pasted back into LicenseLoader.setLicenseKey.
 */
package t3.common.license;

import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.utils.Edition;

/**
 * Provides consistent formatting for the license details and license key text shown to the user.
 */
public class LicenseTextFormatter {

    /**
     * Generate text describing a given license for display to users.
     *
     * @param license a license passed in
     * @return license details as a string
     */
    public static String formatLicense(LegacyLicense license) {
        // Uses the license's stored text, which is null for licenses created without a key, so no
        // key block is printed in that case.
        return formatLicenseWithText(license, license.getLicenseText());
    }

    public static String formatLicenseWithText(LegacyLicense license, String licenseText) {

        StringBuilder builder = new StringBuilder();

        builder.append("---");
        builder.append(System.lineSeparator());
        builder.append("Software License Details");
        builder.append(System.lineSeparator());
        builder.append(System.lineSeparator());
        if (null != license) {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd MMM yyyy").withLocale(Locale.US);
            String formattedEditions = "";
            // Only CORE, PRO and ENTERPRISE get a label, each followed by two spaces; other
            // editions add nothing.
            for (Edition edition : license.getEditions()) {

                switch (edition) {
                    case CORE:
                        formattedEditions += "Nimbus Workbench Basic  ";
                        break;
                    case PRO:
                        formattedEditions += "Nimbus Workbench Pro  ";
                        break;
                    case ENTERPRISE:
                        formattedEditions += "Nimbus Workbench Ultimate  ";
                        break;
                    default:
                        break;
                }
            }

            builder.append(String.format(
                    " Customer Name: %s%n Company: %s%n Edition: %s%n Number of users: %s%n License Period: %s - %s",
                    license.getCustomerName(), license.getCustomerCompany(), formattedEditions,
                    license.isVolumeLicense() ? "Volume License" : "" + license.getUserCount(),
                    (license.getPeriodStart() != null) ? formatter.format(license.getPeriodStart()) : "-",
                    (license.getExpirationDate() != null) ? formatter.format(license.getExpirationDate()) : "-"));
            builder.append(System.lineSeparator());
            // COMPLIMENTARY and PRIORITY fall through to the shared break after adding their line;
            // other levels print no support line.
            switch (license.getSupportLevel()) {
                case COMPLIMENTARY:
                case PRIORITY:
                    builder.append(" Support Level: ");
                    builder.append(license.getSupportLevel().toDescriptionString());
                    builder.append(System.lineSeparator());
                default:
                    break;
            }
        }

        builder.append(System.lineSeparator());

        if (null != licenseText) {
            // The '#' marks let extractLicenseKey find the key again among the surrounding text.
            String processedLicenseText = "#" + extractLicenseKey(licenseText) + "#";

            // Lines hold at most 70 characters; for example, a 150-character marked key becomes
            // lines of 70, 70 and 10.
            Pattern pattern = Pattern.compile(".{1,70}");
            Matcher matcher = pattern.matcher(processedLicenseText);

            StringBuilder builder1 = new StringBuilder();
            while (matcher.find()) {
                builder1.append(processedLicenseText.substring(matcher.start(), matcher.end()));
                builder1.append(System.lineSeparator());
            }

            builder.append(builder1.toString());
        }

        builder.append("---");
        builder.append(System.lineSeparator());

        return builder.toString();
    }

    static String sanitizeBase64(String signedString) {
        // Keeps only digits, letters, '/', '=', '+' and backslash, which removes line breaks,
        // spaces and '#' marks and so rejoins a key that was wrapped onto several lines.
        return signedString.replaceAll("[^0-9a-zA-Z/=+\\\\]", "");
    }

    public static String extractLicenseKey(String text) {
        // Example: "text#KEY#more" splits into three parts and gives KEY. "#KEY#" gives ["",
        // "KEY"] because split drops the trailing empty string, so the two-part branch also
        // returns KEY.
        String[] parts = text.split("#");
        String sanitisedString;
        //Proper key will be in the second-last segment.
        if (parts.length > 2) {
            sanitisedString = parts[parts.length - 2];
        }
        //Slash-separated string will be right in the segment
        else if (parts.length == 2) {
            sanitisedString = parts[1];
        }
        //Solo segment can be sanitized as is.
        else {
            sanitisedString = text;
        }

        return sanitizeBase64(sanitisedString);
    }
}
