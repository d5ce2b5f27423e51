package unnamed;

/**
 * A member of a chat room: the nick, the role the server gave it and whether it is muted.
 */
public final class RoomMember {
    public String name;
    public String role;
    public boolean active = false;

    /**
     * Only the nick and the role are kept; the other join details are not used by the room list.
     */
    public RoomMember(String name, String role, String s, String s2, String s3, String s4) {
        this.name = name;
        this.role = role;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Orders by role first and then by nick, both compared as text; gives -1, 0 or 1.
     */
    public final int compareByRoleAndName(RoomMember other) {
        // The role is compared with its case and the nick without it, so "Ani" and "ani" with the
        // same role give 0. A null role or name throws.
        int result = this.role.compareTo(other.role);

        if (result == 0) {
            result = this.name.toLowerCase().compareTo(other.name.toLowerCase());
        }

        return result < 0 ? -1 : (result > 0 ? 1 : 0);
    }
}
