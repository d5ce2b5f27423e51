/*
 * Holds one roster contact and orders contacts for display: those with priority zero or below sort
 * after the rest, and within each part contacts sort by display name, which falls back to the part
 * of name before '@'.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class RosterContact {
    public String displayName;
    public String name;
    public String status;
    public String group;
    public int priority = 1;
    public Image onlineIcon;
    public Image offlineIcon;
    public String rawId;

    public final String getDisplayName() {
        int idx;
        // A non-blank displayName is returned as is; otherwise, for name "ann@host" the result is
        // "ann", and a name without '@' returns displayName unchanged, even if blank or null.
        if (!(this.displayName == null || this.displayName.trim().equals("")) || (idx = this.name.indexOf("@")) == -1) {
            return this.displayName;
        }

        StringBuffer dispName = new StringBuffer();
        dispName.append(this.name);
        dispName.delete(idx, dispName.length());
        return dispName.toString();
    }

    public boolean hidden = false;

    public final int compareContacts(RosterContact other) {
        int result = 0;
        if (this.isOfflineSorted() && !other.isOfflineSorted()) {
            result = 1;
        } else if (!this.isOfflineSorted() && other.isOfflineSorted()) {
            result = -1;
        } else if (this.getDisplayName().compareTo(other.getDisplayName()) > 0) {
            result = 1;
        } else if (this.getDisplayName().compareTo(other.getDisplayName()) < 0) {
            result = -1;
        }

        return result;
    }

    public final boolean isOfflineSorted() {
        return this.priority <= 0;
    }
}
