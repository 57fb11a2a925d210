package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Map;

/**
 * The settings of one masking method, stored in and restored from a plain map.
 */
public interface DMConfigurationInfo {

    /**
     * Takes the values the map holds; missing keys keep the current values.
     */
    void fromMap(Map to);

    /**
     * Writes every setting under the keys fromMap reads, so a round trip keeps the values.
     */
    void toMap(Map from);
}
