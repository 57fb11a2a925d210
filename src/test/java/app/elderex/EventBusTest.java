package app.elderex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import t3.sync.elderex.PurgeNotification;

class EventBusTest {

    private final List<String> seen = new ArrayList<>();

    private final NotificationVisitor recorder = new NotificationVisitor() {
        @Override
        public void visitInvitationNotification(InvitationNotification n) {
            seen.add("invitation " + n.getStatus() + " " + n.getInvitationId() + " " + n.getId().toHexString());
        }

        @Override
        public void visitInvitationAcceptedEvent(InvitationAcceptedEvent n) {
            seen.add("accepted " + n.getFolderName() + " by " + n.getInvitee().getDisplayName());
        }

        @Override
        public void visitLockedResourceNotification(LockedResourceNotification n) {
            seen.add("lock " + n.getEventType() + " " + n.getFolderId() + "/" + n.getResourceId());
        }

        @Override
        public void visitFolderNotification(FolderNotification n) {
            seen.add("folder " + n.getEventType() + " " + n.getFolderId());
        }

        @Override
        public void visitNotification(PurgeNotification n) {
            seen.add("purge");
        }
    };

    @AfterEach
    void removeHandler() {
        EventBus.INSTANCE.removeEventHandler(recorder);
    }

    @Test
    void notificationsReachTheHandlerMethodOfTheirKind() {
        EventBus.INSTANCE.addEventHandler(recorder);

        EventBus.INSTANCE.onData("{\"id\":\"65a000000000000000000001\",\"type\":\"NEW\",\"objectType\":\"INVITATION\",\"invitationId\":\"i1\"}");
        EventBus.INSTANCE.onData("{\"id\":\"65a000000000000000000002\",\"type\":\"ACCEPTED\",\"objectType\":\"INVITATION\",\"folderName\":\"Team\",\"invited\":{\"email\":\"a@b.c\"}}");
        EventBus.INSTANCE.onData("{\"type\":\"DELETED\",\"objectType\":\"RESOURCE\",\"folderId\":\"f1\",\"resourceId\":\"r1\"}");
        EventBus.INSTANCE.onData("{\"type\":\"CHANGED\",\"objectType\":\"FOLDER\",\"folderId\":\"f2\"}");
        EventBus.INSTANCE.onData("{\"type\":\"PURGE\",\"objectType\":\"SERVICE\"}");

        assertEquals(List.of(
                "invitation NEW i1 65a000000000000000000001",
                "accepted Team by a@b.c",
                "lock DELETED f1/r1",
                "folder CHANGED f2",
                "purge"), seen);
    }

    @Test
    void connectedEventIsRecordedAndNotHandedOn() {
        EventBus.INSTANCE.addEventHandler(recorder);

        EventBus.INSTANCE.onData("{\"type\":\"CONNECTED\",\"objectType\":\"SERVICE\"}");

        assertTrue(EventBus.INSTANCE.connectedEventReceived);
        assertEquals(List.of(), seen);
    }
}
