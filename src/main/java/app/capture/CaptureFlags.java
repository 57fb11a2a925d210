/*
 * Mutable capture switches that default to off, plus an optional condition. Of these,
 * CaptureManager.capture reads only the condition: when set it alone decides whether a capture
 * runs, and when empty the connection's history settings decide.
 */
package app.capture;

import java.util.Optional;

public class CaptureFlags {
    /**
     * Fields are volatile so a change made on one thread is seen by other threads reading the
     * flags.
     */
    private volatile boolean insertEnabled;
    private volatile boolean updateEnabled;
    private volatile boolean batchMode;    
    private volatile boolean deleteEnabled;
    private volatile boolean queryEnabled;    
    /**
     * Holds a Boolean when set; empty means no override, which createDefault and clearCondition
     * restore.
     */
    private volatile Optional condition = Optional.empty();

     
    public static CaptureFlags createDefault() {
        final CaptureFlags cf = new CaptureFlags();

        cf.setInsertEnabled(false);
        cf.setUpdateEnabled(false);
        cf.setQueryEnabled(false);
        cf.setDeleteEnabled(false);
        cf.setBatchMode(false);
        cf.clearCondition();

        return cf;
    }


    public void setInsertEnabled(boolean insertEnabled) {
        this.insertEnabled = insertEnabled;
    }


    public void setUpdateEnabled(boolean updateEnabled) {
        this.updateEnabled = updateEnabled;
    }


    public void setDeleteEnabled(boolean deleteEnabled) {
        this.deleteEnabled = deleteEnabled;
    }

    
    public void setQueryEnabled(boolean queryEnabled) {
        this.queryEnabled = queryEnabled;
    }


    public boolean isInsertEnabled() {
        return insertEnabled;
    }


    public boolean isUpdateEnabled() {
        return updateEnabled;
    }


    public boolean isQueryEnabled() {
        return queryEnabled;
    }


    public boolean isDeleteEnabled() {
        return deleteEnabled;
    }


    public Optional getCondition() {
        return condition;
    }


    /**
     * Overrides the history defaults in CaptureManager.capture: setCondition(false) skips capture
     * even when history would run it by default.
     */
    public void setCondition(boolean condition) {
        this.condition = Optional.of(condition);
    }

    public void clearCondition() {
        this.condition = Optional.empty();
    }

    public boolean isBatchMode() {
        return batchMode;
    }

    public void setBatchMode(boolean batchMode) {
        this.batchMode = batchMode;
    }
    
}
