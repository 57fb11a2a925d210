package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The masking writer of one unit of a data masking job, as {@link DataMaskingRunner#builder} makes
 * it: the target writer, the unit's rules and options (mask character and format of the masked
 * values), and the unit's log file.
 */
public class MaskingSettings extends MaskingSink {

    private final Object options;

    MaskingSettings(t3.utils.docexport.collection.ExportQueryResult target, List rules, Object options, File logFile) {
        super(target, rules, logFile);
        this.options = options;
        // Only a Map sets the mask character and format. Any other options object leaves the
        // sink's defaults ("*" and SAME_TYPE).
        if (options instanceof Map) {
            maskChar = DataMaskUnit.maskCharOf((Map) options);
            format = DataMaskUnit.formatOf((Map) options);
        }
    }

    public Object getOptions() {
        return options;
    }
}
