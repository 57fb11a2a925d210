/*
 * Lists the outcomes an update attempt can report; no constant carries data or behaviour of its
 * own.
 */
package app.utils.online.updates;

public enum UpdateStatus {
    UPDATE_READY_COMM,

    UPDATE_READY_NON_COMM,

    UPDATE_SCHEDULED_COMM,

    UPDATE_SCHEDULED_NON_COMM,

    UPDATE_DOWNLOADED,

    UPDATE_FAILED,

    ALREADY_UP_TO_DATE,

    FAILED_TO_REACH_UPDATE_SERVER,

    LICENSE_EXPIRED,

    ALREADY_DOWNLOADING_UPDATE
}
