package t3.utils.export.connection;

import app.utils.CheckStates;

/**
 * A database of the import tree; its check state follows its collections.
 */
public class ContainerNode extends ImportNode {

    public ContainerNode(String name) {
        super(name, null);
    }

    /**
     * All collections checked gives CHECKED, none gives UNCHECKED, a mix gives GRAYED.
     */
    public void refreshState() {
        // Only CHECKED children count, so a GRAYED child counts as unchecked here.
        long checked = getChildren().stream().filter(c -> c.isChecked() == CheckStates.CHECKED).count();
        // With no collections, checked is 0 and so is the size, but this branch comes first, so
        // the database becomes UNCHECKED.
        if (checked == 0) {
            setChecked(CheckStates.UNCHECKED);
        } else if (checked == getChildren().size()) {
            setChecked(CheckStates.CHECKED);
        } else {
            setChecked(CheckStates.GRAYED);
        }
    }
}
