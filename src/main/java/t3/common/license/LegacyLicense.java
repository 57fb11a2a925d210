/*
 * Holds the fields of one parsed license and answers product-state questions from them.
 * parseLicense splits a pipe-separated key string, sends unprefixed strings to parseV1Fields and
 * "v1" strings to parseV2Fields, and fills a new instance through the validating setters;
 * toKeyString and toLicenseKeyString write those two layouts back. Edition checks read the decimal
 * digits of editionBits and the dot-separated flags in notes, and getStatus combines them with the
 * expiration date, the subscription flag, and the key source's time provider and required edition.
 */
package t3.common.license;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.function.BiFunction;

import org.pmw.tinylog.Logger;

import t3.common.product.AppContext;
import t3.common.product.EditionContext;
import t3.common.product.ProductState;
import t3.common.product.ProductStateVisitor;
import t3.common.lic2.CryptoUtils;
import app.utils.Edition;
import app.utils.TextUtils;
import t3.utils.user.UserProfile;

/**
 * Representation of a parsed license.
 */
public class LegacyLicense implements ProductState, AppContext {

    /**
     * Supplies the required edition and the clock used by getStatus; the constructor rejects null.
     */
    private final TableColumn keySource;
    private String licenseText;
    /**
     * Zero, the default -1 and any negative value make getEditions return an empty set.
     */
    private int editionBits = -1;
    private boolean subscribed = false;
    /**
     * Also carries the dot-separated flags that isCore, isProofOfConcept and isProject look up
     * through EditionFlags.
     */
    private String notes = "";
    private String customerName = "";
    private String customerCompany = "";
    private LocalDate periodStart;
    private LocalDate expirationDate;
    private String createdAt;
    private int userCount;
    private SupportLevel supportLevel = SupportLevel.UNDEFINED;
    private boolean volumeLicense = false;

    /**
     * parseLicense compares VERSION - 1 against unprefixed strings and VERSION against "v1"
     * strings, so changing this value changes which layouts parse.
     */
    private static final int VERSION = 1;

    public LegacyLicense(TableColumn keySource) {
        Preconditions.checkNotNull(keySource);
        this.keySource = keySource;

        // Stamps creation with the current UTC time; parseV2Fields later replaces it with the
        // stored value.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("ddMMYY/HH:mm:ss.SSS");
        setCreatedAt(LocalDateTime.ofInstant(Instant.now(), ZoneOffset.UTC).format(formatter));
    }

    /**
     * Original text the license was loaded from. Returns {@code null} for manually
     * created licenses.
     */
    public String getLicenseText() {
        return licenseText;
    }

    void setLicenseText(String licenseText) {
        this.licenseText = licenseText;
    }

    @Override
    public boolean isSubscribed() {
        return subscribed;
    }

    public boolean isRecurring() {
        return isSubscribed() && getNotes().toLowerCase().startsWith("sub") || getNotes().toLowerCase().startsWith("annual");
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    /**
     * A new formatter is built on each call; the same dd.MM.yyyy pattern both writes and parses
     * period dates in key strings.
     */
    public DateTimeFormatter getDateFormatter() {
        return DateTimeFormatter.ofPattern("dd.MM.yyyy");
    }

    public String getEditionBitsString() {
        // Both key layouts use this string, so the default -1 is written as "-1".
        return Integer.toString(editionBits);
    }

    @Override
    public EnumSet<Edition> getEditions() {
        if (editionBits <= 0) {
            return EnumSet.noneOf(Edition.class);
        }

        List<Edition> editions = parseEditions();
        // EnumSet.copyOf throws on an empty collection, so that case is returned separately;
        // repeated digits collapse into one set entry.
        if (editions.isEmpty()) {
            return EnumSet.noneOf(Edition.class);
        } else {
            return EnumSet.copyOf(editions);
        }
    }

    // Each decimal digit of the edition bits selects an edition
    private List<Edition> parseEditions() {
        List<Edition> editions = new ArrayList<>();
        // Example: 258 gives the digits 2, 5 and 8, which yield CORE, ENTERPRISE and PROFESSIONAL;
        // the digits 0, 4, 6 and 9 add nothing, and duplicates stay in the list.
        Integer.toString(editionBits).chars().forEach(bit -> {
            switch (bit - '0') {
                case (0x2):
                    editions.add(Edition.CORE);
                    break;
                case (0x1):
                case (0x3):
                case (0x7):
                    editions.add(Edition.PRO);
                    break;
                case (0x5):
                    editions.add(Edition.ENTERPRISE);
                    break;
                case (0x8):
                    editions.add(Edition.PROFESSIONAL);
                    break;
                default:
            }
        });
        return editions;
    }

    public void setEditionBits(int editionBits) {
        this.editionBits = editionBits;
    }

    @Override
    public boolean isEnterprise() {
        return false;
    }

    @Override
    public boolean isPro() {
        // Any license that is not core counts as pro, including one whose notes lack the nc flag.
        return !isCore();
    }

    @Override
    public boolean isCore() {
        // allMatch is true on an empty set, so a license with no editions but the nc flag in its
        // notes also counts as core.
        final boolean containsOnlyCore = getEditions().stream().allMatch(edition -> edition == Edition.CORE);
        return EditionFlags.isNcEdition(notes) && containsOnlyCore;
    }

    @Override
    public boolean isProofOfConcept() {
        return EditionFlags.isPocEdition(notes);
    }

    @Override
    public boolean isProject() {
        return EditionFlags.isProjEdition(notes);
    }

    @Override
    public boolean isTrial() {
        return false;
    }

    @Override
    public String getName() {
        return "REGISTERED";
    }

    @Override
    public String getDisplayName() {
        return "Nimbus Workbench " + getEdition().displayString() + " - Nimbus Legacy license";
    }

    @Override
    public String getDisplayInfoString() {
        DateTimeFormatter dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(Locale.ENGLISH);
        String info =
                "%s\nFirst name: %s\nLast name: %s\nEmail: %s\nCustomer name: %s\nCompany name: %s\nExpiration date: %s\nLicensed users: %s"
                        + "\nLicensed editions: %s\nLicense status: %s";
        StringBuilder editionsString = new StringBuilder();
        for (Edition e : getEditions()) {
            if (editionsString.length() > 0) {
                editionsString.append(", ");
            }
            editionsString.append(e.getFullAppDisplayString());
        }
        return String.format(info, getDisplayName(), UserProfile.getInstance().getFirstName(),
                UserProfile.getInstance().getLastName(), UserProfile.getInstance().getEmail(), getCustomerName(),
                getCustomerCompany(), dateFormatter.format(getExpirationDate()), isVolumeLicense() ? "Volume License" : "" + getUserCount(), editionsString,
                isNone() ? "No license details" : getStatus().getTitle());
    }

    public String getCustomerName() {
        return (customerName != null) ? customerName : "";
    }

    @Override
    public boolean isRegistered() {
        return true;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public boolean isVolumeLicense() {
        return volumeLicense;
    }

    public void setVolumeLicense(boolean volumeLicense) {
        this.volumeLicense = volumeLicense;
    }

    public void setCustomerName(String customerName) throws IllegalArgumentException {
        // The setter throws with the combined messages of the length and pipe checks rather than
        // storing the sanitized value.
        final ValidationResult validationResult = validateCustomerName(customerName);
        if (!validationResult.isValid()) {
            throw new IllegalArgumentException(validationResult.getErrorMessage());
        }
        this.customerName = customerName;
    }

    public String getCustomerCompany() {
        return (customerCompany != null) ? customerCompany : "";
    }

    public void setCustomerCompany(String customerCompany) {
        final ValidationResult validationResult = validateCustomerCompany(customerCompany);
        if (!validationResult.isValid()) {
            throw new IllegalArgumentException(validationResult.getErrorMessage());
        }
        this.customerCompany = customerCompany;
    }

    public static ValidationResult validateCustomerName(String customerName) {
        return validate("customerName", customerName, LegacyLicense::checkLength, LegacyLicense::checkNoPipe);
    }

    public static ValidationResult validateCustomerCompany(String customerCompanyName) {
        return validate("customerCompany", customerCompanyName, LegacyLicense::checkLength, LegacyLicense::checkNoPipe);
    }

    public static ValidationResult validateNotes(String notesField) {
        return validate("notesField", notesField, LegacyLicense::checkNoPipe);
    }

    /**
     * Values longer than 48 characters are invalid, and the suggested replacement is cut to the
     * first 40; for example, a 50-character name becomes its first 40 characters.
     */
    private static ValidationResult checkLength(String fieldName, String value) {
        if (value.length() > 48) {
            final String shortenedValue = value.substring(0, Math.min(40, value.length()));
            return ValidationResult.invalid(value, shortenedValue, fieldName + " is too long (longer than 48 characters). ");
        } else {
            return ValidationResult.valid(value);
        }
    }

    /**
     * Both key string layouts use the pipe to separate fields, so a pipe inside a value would
     * shift the field count on parsing; the suggested replacement turns each '|' into '-'.
     */
    private static ValidationResult checkNoPipe(String fieldName, String value) {
        if (value.contains("|")) {
            return ValidationResult.invalid(value, value.replaceAll("\\|", "-"), fieldName + " cannot contain the character '|'. ");
        } else {
            return ValidationResult.valid(value);
        }
    }

    public LocalDate getPeriodStart() {
        return periodStart;
    }

    public void setPeriodStart(LocalDate periodStart) {
        this.periodStart = periodStart;
    }

    @Override
    public LocalDate getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(LocalDate expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * Shows "Company [Name]" when both are present, and otherwise the one that is not empty; when
     * the name is empty, the company value is returned as is.
     */
    public String getCustomerDisplay() {
        if (Strings.isNullOrEmpty(customerName)) {
            return customerCompany;
        } else if (Strings.isNullOrEmpty(customerCompany)) {
            return customerName;
        } else {
            return String.format("%s [%s]", customerCompany, customerName);
        }
    }

    public SupportLevel getSupportLevel() {
        return supportLevel;
    }

    public void setSupportLevel(SupportLevel supportLevel) {
        this.supportLevel = supportLevel;
    }

    /**
     * Serialize to a string. This is a companion method to
     * {@link #parseLicense(TableColumn, String)}.
     */
    @Override
    public String toString() {
        return toKeyString();
    }

    @Override
    public String toCrashReportEditionFieldText() {
        return toKeyString();
    }

    /**
     * Writes the 11-field layout that parseV2Fields reads: v1, edition bits, user count or "sl",
     * subscribed, creation stamp, period start, expiration, notes, customer name, company, and a
     * closing "_". String.split drops trailing empty strings, so the "_" keeps the count at 11
     * when the company is empty.
     */
    public String toKeyString() {
        return String.format("v1|%s|%s|%b|%s|%s|%s|%s|%s|%s|" + "_", getEditionBitsString(),
                volumeLicense ? "sl" : "" + getUserCount(), isSubscribed(), getCreatedAt(),
                (getPeriodStart() != null) ? getDateFormatter().format(getPeriodStart()) : "",
                (getExpirationDate() != null) ? getDateFormatter().format(getExpirationDate()) : "", getNotes(), getCustomerName(),
                getCustomerCompany());
    }

    public String toLicenseKeyString() {
        // Writes the 9-field layout that parseV1Fields reads; the second field is always 0, the
        // last is a fixed literal, and parseV1Fields reads neither.
        return String.format("%s|%d|%d|%b|%s|%s|%s|%s|" + "01.01.2000 00:00:00",
                getEditionBitsString(), 0, getUserCount(), isSubscribed(), getCustomerName(),getCustomerCompany(), (getPeriodStart() != null) ? getDateFormatter().format(getPeriodStart()) : "",
                (getExpirationDate() != null) ? getDateFormatter().format(getExpirationDate()) : "");
    }

    /**
     * Parses a license string. This is companion to
     * {@link #toKeyString()}. Strings without a version prefix must have 9 fields,
     * strings with the "v1" prefix must have 11 fields.
     *
     * @param keySource the source containing license
     * @param licenseString the license string
     * @return the parsed {@link LegacyLicense}, or {@code null} if it cannot be parsed
     */
    @SuppressWarnings("squid:S1871")
    static LegacyLicense parseLicense(TableColumn keySource, String licenseString) {
        // Version 0 covers strings with no "v" prefix and goes to parseV1Fields, a "v1" prefix
        // goes to parseV2Fields, and any other version gives null.
        String[] fields = splitFields(licenseString);
        int version = parseVersion(fields);

        if (VERSION - 1 == version) {
            return parseV1Fields(keySource, fields);
        } else {
            if (VERSION == version) {
                return parseV2Fields(keySource, fields);
            }
        }
        return null;
    }

    private static String[] splitFields(String licenseString) {
        return licenseString.split("\\|");
    }

    private static int parseVersion(String[] fields) {
        // A missing prefix and an unreadable number after "v" both leave version 0, so a malformed
        // prefix is tried as the unprefixed layout.
        int version = 0;
        if (fields.length > 0 && fields[0].startsWith("v")) {
            try {
                version = Integer.parseInt(fields[0].substring(1));
            } catch (NumberFormatException e) {
                Logger.error(e, "Failed to read the version of the license file from {0}", fields[0]);
            }
        }
        return version;
    }

    public static boolean isVersionTwoOrLater(String licenseString) {
        // True only for prefixes "v2" and above; "v1" and unprefixed strings give false.
        return parseVersion(splitFields(licenseString)) > 1;
    }

    private static LegacyLicense parseV1Fields(TableColumn keySource, String[] fields) {
        LegacyLicense license = new LegacyLicense(keySource);
        // Fields 1 and 8 are not read. Notes stay empty in this layout, so flags such as nc are
        // never set. An unparseable number or date is logged and gives null.
        if (fields.length != 9) {
            return null;
        }
        try {
            license.setEditionBits(Integer.valueOf(fields[0]));
            license.setUserCount(Integer.valueOf(fields[2]));
        } catch (NumberFormatException e) {
            Logger.error(e, "Number Formatting Issue");
            return null;
        }
        license.setSubscribed(fields[3].equals("true"));
        // The customer setters throw IllegalArgumentException for values over 48 characters, and
        // nothing here catches it.
        license.setCustomerName(fields[4]);
        license.setCustomerCompany(fields[5]);
        try {
            license.setPeriodStart(license.getDateFormatter().parse(fields[6], LocalDate::from));
            license.setExpirationDate(license.getDateFormatter().parse(fields[7], LocalDate::from));
        } catch (DateTimeParseException dtpe) {
            Logger.error(dtpe, "Date Formatting Issue");
            return null;
        }
        return license;
    }

    private static LegacyLicense parseV2Fields(TableColumn keySource, String[] fields) {
        LegacyLicense license = new LegacyLicense(keySource);
        if (fields.length != 11) {
            return null;
        }
        try {
            license.setEditionBits(Integer.valueOf(fields[1]));
            // The "sl" marker takes the place of the user count for volume licenses, so userCount
            // keeps its default of 0.
            if (fields[2].equals("sl")) {
                license.setVolumeLicense(true);
            } else {
                license.setVolumeLicense(false);
                license.setUserCount(Integer.valueOf(fields[2]));
            }
        } catch (NumberFormatException e) {
            Logger.error(e, "Number Formatting Issue");
            return null;
        }
        license.setSubscribed(fields[3].equals("true"));
        license.setCreatedAt(fields[4]);
        try {
            license.setPeriodStart(license.getDateFormatter().parse(fields[5], LocalDate::from));
            license.setExpirationDate(license.getDateFormatter().parse(fields[6], LocalDate::from));
        } catch (DateTimeParseException dtpe) {
            Logger.error(dtpe, "Date Formatting Issue");
            return null;
        }
        // fields[10] holds the closing "_" and is not read.
        license.setNotes(fields[7]);
        license.setCustomerName(fields[8]);
        license.setCustomerCompany(fields[9]);
        return license;
    }

    public void setNotes(String notes) {
        final ValidationResult validationResult = validateNotes(notes);
        if (!validationResult.isValid()) {
            throw new IllegalArgumentException(validationResult.getErrorMessage());
        }
        this.notes = notes;
    }

    public String getNotes() {
        return notes;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public Object accept(ProductStateVisitor visitor) {
        return visitor.visit(this);
    }

    // Maps the contents of this license and its key source to a license status
    @Override
    public LicenseStatus getStatus() {
        // Core licenses report free before any date check, so a core license past its expiration
        // date is still free.
        if (isCore()) {
            return LicenseStatus.free();
        } else if (isExpired()) {
            return LicenseStatus.invalid("License expired on " + TextUtils.formatDate(getExpirationDate()));
        } else if (isUpgradeExpired()) {
            return LicenseStatus.invalid("Your free upgrade period has expired");
        }

        // Check edition is right for this product
        if (keySource.getRequiredEdition().isPresent() && !getEditions().contains(keySource.getRequiredEdition().get())) {
            return LicenseStatus.invalid("License key not valid for this edition of Nimbus Workbench");
        }

        return LicenseStatus.valid("Active");
    }

    private boolean isExpired() {
        return isSubscribed() && currentLocalDate().isAfter(getExpirationDate());
    }

    private boolean isUpgradeExpired() {
        return !isSubscribed() && currentUtcDate().isAfter(getExpirationDate());
    }

    private LocalDate currentUtcDate() {
        // Dates come from the key source's time provider rather than straight from the system
        // clock, taken as the day at UTC.
        return keySource.getTimeProvider().getUtcNow().atOffset(ZoneOffset.UTC).toLocalDate();
    }

    private LocalDate currentLocalDate() {
        // The local time is turned into a date through the system default zone.
        return keySource.getTimeProvider().getLocalNow().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * Creates an empty license whose key source targets the enterprise edition.
     *
     * @return new license
     */
    @Deprecated
    public static LegacyLicense createEnterpriseLicense() {
        return new LegacyLicense(new EditionContext(Edition.ENTERPRISE).createKeySource());
    }

    private static ValidationResult validate(String fieldName, String value,
            BiFunction<String, String, ValidationResult>... validationMethods) {
        // Each check receives the sanitized output of the checks before it, and any failure
        // appends its message and replaces the suggested value. Example: a 50-character name with
        // a pipe at position 5 fails checkLength, which cuts it to 40 characters; checkNoPipe then
        // turns the pipe into '-', and the two messages are joined.
        ValidationResult result = ValidationResult.valid(value);
        for (BiFunction<String, String, ValidationResult> method : validationMethods) {
            final ValidationResult newResult = method.apply(fieldName, result.getSanitizedValue());
            if (!newResult.isValid()) {
                result = ValidationResult.invalid(value, newResult.getSanitizedValue(), result.message + " " + newResult.message);
            }
        }
        return result;
    }

    // Upper-case SHA-1 of the license text
    public String computeFingerprint() {
        // Needs non-null license text, which is set when LicenseLoader.createLicense builds the
        // license; otherwise getBytes throws NullPointerException.
        return CryptoUtils.sha1(new byte[][]{getLicenseText().getBytes(StandardCharsets.UTF_8)}).toUpperCase();
    }
}
