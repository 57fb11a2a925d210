package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Arrays;
import java.util.Optional;

/**
 * Finds a masking method by the name the method combo shows.
 */
public final class SubstitutionTypes {

    private SubstitutionTypes() {
    }

    /**
     * @return The method whose description or constant name is the text, if any
     */
    public static Optional<SubstitutionType> fromString(String text) {
        // The description matches ignoring case, but the constant name must match exactly. The
        // first match in declaration order wins. A null text finds nothing.
        return Arrays.stream(SubstitutionType.values())
                .filter(t -> t.getDescription().equalsIgnoreCase(text) || t.name().equals(text))
                .findFirst();
    }
}
