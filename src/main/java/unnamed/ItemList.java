package unnamed;

import java.util.Vector;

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
