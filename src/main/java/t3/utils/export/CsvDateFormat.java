package t3.utils.export;

/**
 * The date layouts that a CSV date column can be read in: ISO 8601, the locale's own format, or
 * day, month and year in one of six orders.
 */
public enum CsvDateFormat {
    DATE_ISO,
    DATE_LOCALE,
    DATE_MDY,
    DATE_DMY,
    DATE_YMD,
    DATE_MYD,
    DATE_DYM,
    DATE_YDM
}
