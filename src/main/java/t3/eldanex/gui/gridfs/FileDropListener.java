package t3.eldanex.gui.gridfs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;

import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Adds the files dropped from the desktop onto the table to the bucket, with the same path and
 * replace options that adding files asks for; dropped folders are skipped.
 */
class FileDropListener extends DropTargetAdapter {

    final GridFsViewTab owner;
    final FileTransfer fileTransfer;

    FileDropListener(GridFsViewTab owner, FileTransfer fileTransfer) {
        this.owner = owner;
        this.fileTransfer = fileTransfer;
    }

    @Override
    public void dragEnter(DropTargetEvent event) {
        // Files from the desktop are copied into the bucket, never moved.
        if (event.detail == DND.DROP_DEFAULT || event.detail == DND.DROP_MOVE) {
            // Where the source allows no copy, the drop is refused rather than turned into a move.
            event.detail = (event.operations & DND.DROP_COPY) != 0 ? DND.DROP_COPY : DND.DROP_NONE;
        }
    }

    @Override
    public void drop(DropTargetEvent event) {
        // Only a list of paths from the file transfer is handled; other drag types are ignored.
        if (!fileTransfer.isSupportedType(event.currentDataType) || !(event.data instanceof String[])) {
            return;
        }
        // Without the GridFS tab feature the drop does nothing.
        if (!AppInfo.isFeatureEnabled(owner.getShell(), AppFeature.GRIDFS_TAB)) {
            return;
        }
        // One operation runs at a time: a drop made while another runs is turned away with a
        // message, not queued.
        if (owner.busy) {
            MessageDialogs.showMessage(owner.getShell(), "Busy", "Previous operation still running!");
            return;
        }
        List<File> files = new ArrayList<>();
        for (String path : (String[]) event.data) {
            File file = new File(path);
            // isFile is false for folders and for paths that no longer exist, so both are skipped.
            if (file.isFile()) {
                files.add(file);
            }
        }
        // With nothing left to add, return before asking for options.
        if (files.isEmpty()) {
            return;
        }
        // Null means the options were cancelled, and then none of the dropped files are added.
        Pair answers = owner.askAddOptions();
        if (answers == null) {
            return;
        }
        // Each option answer counts as chosen only when it equals 1.
        owner.appWindow.getMongoDbApp().addFiles(owner.getConnection(), owner.getDatabaseName(),
                owner.getCollectionName(), owner, files, ((Integer) answers.getFirst()).intValue() == 1,
                ((Integer) answers.getSecond()).intValue() == 1);
    }
}
