/*
 * Kinds of credential change reported to telemetry, each with a lowercase label.
 */
package t3.eldanex.gui.ssh.store;

public enum SshCredentialAction
{
    CREATE("create"), UPDATE("update"), REMOVE("remove"), ASSIGN("assign");

    final String mode;

    SshCredentialAction(String mode)
    {
        this.mode = mode;
    }
}
