package t3.eldanex.gui.intellishell;

/**
 * An IntelliShell panel whose layout follows its size.
 */
interface IntelliShellView {

    /** Lays the panel out again; force also re-lays out when the size did not change. */
    void updateLayout(boolean force);
}
