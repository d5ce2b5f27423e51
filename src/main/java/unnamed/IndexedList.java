package unnamed;

import java.util.Vector;

/**
 * <p>
 *  A list of data items with the index of the active one.
 * </p>
 */
public final class IndexedList {

    /** Index of the current element in <code>items</code>. */
    public int index;

    /** The data objects. */
    public Vector items = new Vector();

    /**
     * Returns the data element at the current index.
     *
     * @return the object at the current index.
     */
    public final FrameSequence getCurrent() {
        // This throws when index is outside items, including when the list is empty. Elements must
        // be FrameSequence objects.
        return (FrameSequence) this.items.elementAt(this.index);
    }
}
