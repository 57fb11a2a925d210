package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * A data masking task as an entry of the program: the tab that edits it, whose job and source
 * connection a {@link MaskingJobSource} describes and checks.
 */
class DataMaskingTaskEntry {

    final DataMaskingTab tab;

    DataMaskingTaskEntry(DataMaskingTab tab) {
        this.tab = tab;
    }
}
