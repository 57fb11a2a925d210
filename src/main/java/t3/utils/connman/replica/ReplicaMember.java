package t3.utils.connman.replica;

import com.mongodb.ServerAddress;
import com.mongodb.connection.ServerDescription;

/**
 * The address of a replica set member together with the member's state (primary, secondary or
 * other) as the driver last saw it.
 */
public class ReplicaMember extends ServerAddress {

    private static final long serialVersionUID = 1L;

    private final MemberState memberState;

    public ReplicaMember(final ServerAddress address, final MemberState memberState) {
        super(address.getHost(), address.getPort());
        this.memberState = memberState;
    }

    /** The member that the driver's description of a server shows. */
    public static ReplicaMember of(final ServerDescription description) {
        MemberState state = description.isPrimary() ? MemberState.PRIMARY
                : description.isSecondary() ? MemberState.SECONDARY : MemberState.OTHER;
        return new ReplicaMember(description.getAddress(), state);
    }

    public MemberState getMemberState() {
        return memberState;
    }

    /**
     * The state of a replica set member.
     */
    public enum MemberState {
        PRIMARY,
        SECONDARY,
        OTHER;

        public boolean isPrimary() {
            return this == PRIMARY;
        }
    }
}
