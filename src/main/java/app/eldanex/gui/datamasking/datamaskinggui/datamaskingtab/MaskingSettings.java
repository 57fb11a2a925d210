package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.io.File;
import java.util.List;

/**
 * The masking writer of one unit of a data masking job, as {@link DataMaskingRunner#builder} makes
 * it: the target writer, the unit's rules and options, and the unit's log file.
 */
public class MaskingSettings extends MaskingSink {

    private final Object options;

    MaskingSettings(t3.utils.docexport.collection.ExportQueryResult target, List rules, Object options, File logFile) {
        super(target, rules, logFile);
        this.options = options;
    }

    public Object getOptions() {
        return options;
    }
}
