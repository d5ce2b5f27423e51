package unnamed;

import java.util.Vector;

/**
 * A roster group: its title and the contacts (RosterContact) in it.
 */
public final class MemberList {
    /**
     * Raw Vector, so every member comes back as Object and needs a cast.
     */
    public String title;
    public Vector members = new Vector();
}
