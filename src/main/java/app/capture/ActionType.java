/*
 * Action kinds a capture can run for, each with a fixed int id; from maps 0 to Delete, 1 to Update
 * and any other int, such as 7, to NotSupported.
 */
package app.capture;

public enum ActionType
{
    Delete(0),
    Update(1),
    NotSupported(-1);

    private final int actionTypeId;

    ActionType(final int actionTypeId) {
        this.actionTypeId = actionTypeId;
    }
    
    public static ActionType from(final int value) {
        final ActionType actionType;
        switch (value) {
            case 0:  actionType = ActionType.Delete; break;
            case 1:  actionType = ActionType.Update; break;
            default: actionType = ActionType.NotSupported; break;
        }

        return actionType;
    }                

    public int getActionTypeId() {
        return actionTypeId;
    }

}
