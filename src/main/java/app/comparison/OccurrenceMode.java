/*
 * Three occurrence modes for fields; toString gives display labels that fromString maps back.
 */
package app.comparison;

public enum OccurrenceMode {
    ABSOLUTE_PATH,
    ANY_OCCURRENCE,
    N_A;   // Used for fields when occurrence matching is not applicable (e.g., matching fields)
    
    @Override
    public String toString() {
        if (this == ABSOLUTE_PATH) {
            return "Absolute Path";
        }
        else if (this == ANY_OCCURRENCE) {
            return "Any Occurrence";
        }
        else if (this == N_A) {
            return "n/a";
        }
        else {
            return super.toString();
        }
    }

    /**
     * Unknown text, null, or the constant names themselves give N_A.
     */
    public static OccurrenceMode fromString(String s) {
        if (ABSOLUTE_PATH.toString().equals(s)) {
            return ABSOLUTE_PATH;
        }
        else if (ANY_OCCURRENCE.toString().equals(s)) {
            return ANY_OCCURRENCE;
        }
        else {
            return N_A;
        }
    }

}
