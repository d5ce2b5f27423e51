package unnamed;

import javax.microedition.rms.RecordFilter;

/**
 * Matches records whose first byte equals the given char; an empty record throws
 * ArrayIndexOutOfBoundsException.
 */
public final class RecordTypeFilter implements RecordFilter {
    public char firstByte;

    public RecordTypeFilter(char firstByte) {
        this.firstByte = firstByte;
    }

    public final boolean matches(byte[] candidate) {
        if (candidate[0] == firstByte) {
            return true;
        } else {
            return false;
        }
    }
}
