package app.utils.gui;

import org.eclipse.swt.custom.CTabFolder;

/**
 * A tab whose results sit in tabs of their own: tab switching keys act on that folder while it
 * has the focus; null hands them to the enclosing folder.
 */
public interface ShellTab {

    default CTabFolder getResultsFolder() {
        return null;
    }
}
