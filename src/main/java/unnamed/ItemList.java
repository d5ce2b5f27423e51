package unnamed;

import java.util.Vector;

/**
 * A list whose "items" Vector is public, so that any class can read and change it directly.
 */
public final class ItemList
{

    /**
     * Elements have no declared type here; holders cast them on read.
     */
    public Vector items = null;

    public ItemList()
    {
        items = new Vector();
    }
}
