package app.utils.connman;

/**
 * The HistoryPolicy specifies the permissions that may be granted for updating or deleting history entries.
 */
public class HistoryPolicy {

    /**
     * The mode of history settings.
     */
    HistorySetting mode;

    /**
     * Internal flag to indicate deletion.
     */
    private boolean allowDeletion;

    /**
     * Internal field to retain general allow deletion value.
     */
    private boolean defaultDeletion;

    /**
     * Internal flag indicate update.
     */
    private boolean allowUpdate;

    /**
     * Internal field to retain general allow update value.
     */
    private boolean defaultUpdate;

    /**
     * The initial mode when the object was created.
     */
    final HistorySetting initialMode;


    /**
     * Constructs a new history policy with the specified mode.
     *
     * @param setting the history settings
     */
    public HistoryPolicy( final HistorySetting setting ) {
        this.mode = setting;
        this.initialMode = setting;
        // With this constructor, deletion starts allowed only in ALWAYS_ENABLED mode. Update and
        // both default values start false.
        this.allowDeletion = setting == HistorySetting.ALWAYS_ENABLED;
    }

    /**
     * Constructs a new history policy.
     *
     * @param setting  the history settings
     * @param allowDel indicates whether deletion should be allowed
     * @param allowUpd indicates whether update should be allowed
     */
    public HistoryPolicy( final HistorySetting setting, final boolean allowDel, final boolean allowUpd ) {
        this.mode = setting;
        this.initialMode = setting;
        this.allowDeletion = allowDel;
        // The defaults keep the values passed in; later flag changes never alter them.
        this.defaultDeletion = allowDel;
        this.allowUpdate = allowUpd;
        this.defaultUpdate = allowUpd;
    }

    /**
     * Get history policy from string.
     *
     * @param name the name of the policy mode
     * @return the policy with the mode parsed from the name
     */
    public static HistoryPolicy fromString( final String name ) {
        // The result gets the single-argument constructor's flags.
        return new HistoryPolicy( HistorySetting.fromString( name ) );
    }

    /**
     * The general policy for deletion.
     *
     * @return the default deletion setting
     */
    public boolean isDefaultDeletion() {
        return this.defaultDeletion;
    }

    /**
     * The general policy for update.
     *
     * @return the default update setting
     */
    public boolean isDefaultUpdate() {
        return this.defaultUpdate;
    }

    public boolean isDeletionAlwaysEnabled() {
        // Requires both the mode and the flag. Turning off the mode alone keeps allowDeletion, so
        // it applies again if the mode returns.
        return this.mode == HistorySetting.ALWAYS_ENABLED && this.allowDeletion;
    }

    public boolean isUpdateAlwaysEnabled() {
        return this.mode == HistorySetting.ALWAYS_ENABLED && this.allowUpdate;
    }

    public void enableAlwaysDeletion() {
        // Also sets the mode, which affects the update check as well.
        this.mode = HistorySetting.ALWAYS_ENABLED;
        this.allowDeletion = true;
    }

    public void enableAlwaysUpdate() {
        this.mode = HistorySetting.ALWAYS_ENABLED;
        this.allowUpdate = true;
    }

    public void disableDeletion() {
        // The mode stays unchanged.
        this.allowDeletion = false;
    }

    public void disableUpdate() {
        this.allowUpdate = false;
    }

    public boolean isGlobalDefault() {
        return this.mode == HistorySetting.GLOBAL_DEFAULT;
    }

    public boolean isAlwaysEnabled() {
        return this.mode == HistorySetting.ALWAYS_ENABLED;
    }

    public boolean isNeverEnabled() {
        return this.mode == HistorySetting.NEVER_ENABLED;
    }

    public void setGlobalDefault() {
        this.mode = HistorySetting.GLOBAL_DEFAULT;
    }

    public void setNeverEnabled() {
        this.mode = HistorySetting.NEVER_ENABLED;
    }

    public void setAlwaysEnabled() {
        this.mode = HistorySetting.ALWAYS_ENABLED;
    }

    public boolean isInitiallyAlwaysEnabled() {
        return this.initialMode == HistorySetting.ALWAYS_ENABLED;
    }

    public HistorySetting getInitialMode() {
        return this.initialMode;
    }

    /**
     * Set the flags related to update and delete.
     *
     * @param value the tree entry value
     */
    public void setFlags( final String value ) {
        final AlwaysOnHistoryChanges entry = AlwaysOnHistoryChanges.fromString( value );
        // An entry matching none of the listed values clears both flags.
        this.allowDeletion = entry == AlwaysOnHistoryChanges.ALWAYS_ENABLED_FOR_UPDATE_AND_DELETION ||
                entry == AlwaysOnHistoryChanges.ALWAYS_ENABLED_FOR_DELETION;
        this.allowUpdate = entry == AlwaysOnHistoryChanges.ALWAYS_ENABLED_FOR_UPDATE_AND_DELETION ||
                entry == AlwaysOnHistoryChanges.ALWAYS_ENABLED_FOR_UPDATE;
    }

    /**
     * Get the update and deletion flags of this policy.
     *
     * @return the tree entry value
     */
    public AlwaysOnHistoryChanges getFlags() {
        // Arguments are ordered update first, then deletion.
        return AlwaysOnHistoryChanges.fromBooleans( this.allowUpdate, this.allowDeletion );
    }

    public HistorySetting getMode() {
        return this.mode;
    }

}
