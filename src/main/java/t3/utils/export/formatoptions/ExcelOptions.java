package t3.utils.export.formatoptions;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * How an Excel export writes its workbook: the sheet's name and whether a header row with the
 * field names comes first.
 */
public class ExcelOptions {

    /**
     * Every Excel export uses this extension, so it is not saved with the options.
     */
    private static final String EXTENSION = ".xlsx";

    private String sheetName = "Sheet1";
    private boolean addHeaders = true;

    public String getSheetName() {
        return sheetName;
    }

    public void setSheetName(String sheetName) {
        this.sheetName = sheetName;
    }

    public boolean isAddHeaders() {
        return addHeaders;
    }

    public void setAddHeaders(boolean addHeaders) {
        this.addHeaders = addHeaders;
    }

    public String getExtension() {
        return EXTENSION;
    }

    public Map toMap() {
        Map map = new HashMap();
        map.put("sheetName", sheetName);
        map.put("addHeaders", addHeaders);
        return map;
    }

    public static ExcelOptions fromMap(Map map) {
        ExcelOptions options = new ExcelOptions();
        if (map != null) {
            if (map.get("sheetName") != null) {
                // A missing or null sheet name keeps "Sheet1".
                options.sheetName = (String) map.get("sheetName");
            }
            // Only an explicit false turns the header row off; a missing or other value keeps it
            // on.
            options.addHeaders = !Boolean.FALSE.equals(map.get("addHeaders"));
        }
        return options;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the two saved settings, the same ones hashCode uses.
        return o instanceof ExcelOptions && Objects.equals(sheetName, ((ExcelOptions) o).sheetName)
                && addHeaders == ((ExcelOptions) o).addHeaders;
    }

    @Override
    public int hashCode() {
        return Objects.hash(sheetName, addHeaders);
    }
}
