/*
 * Keeps an ordered list of MenuItem objects with no duplicates, pointing each added item's
 * parentItem back at this list. first records the item added while first was empty.
 */
package unnamed;

import java.util.Vector;

public final class NodeList
{
    public int count;
    public Vector items;
    public MenuItem owner;
    public MenuItem first;

    public NodeList(int size, int limit)
    {
        this.items = new Vector();
        this.count = 0;
    }

    public final void add(MenuItem item)
    {
        if (!this.items.contains(item))
        {
            if (this.first == null)
                this.first = item;

            item.parentItem = this;
            this.items.addElement(item);
        }
    }

    /**
     * Ignores items already present and indexes past the current size.
     */
    public final void insert(MenuItem item, int index)
    {
        if (!this.items.contains(item))
            if (index <= this.items.size())
            {
                if (this.first == null)
                    this.first = item;

                item.parentItem = this;
                this.items.insertElementAt(item, index);
            }
    }

    public final MenuItem getItem(int index)
    {
        MenuItem item = null;
        // Returns null for an index at or past the end.
        if (this.items.size() > index)
            item = (MenuItem) this.items.elementAt(index);
        return item;
    }

    public final void remove(MenuItem item)
    {
        // Only clears first; it does not move to another item.
        if (this.items.contains(item) && this.first == item)
            this.first = null;

        this.items.removeElement(item);
    }

    public final int size()
    {
        return this.items.size();
    }

    /**
     * The count is read once, then index 0 is removed that many times, and clearSubmenu runs on
     * each removed item.
     */
    public final void removeAll()
    {
        int itemCount = size();
        for (int i = 0; i < itemCount; i++)
        {
            MenuItem item = getItem(0);
            this.items.removeElementAt(0);
            item.clearSubmenu();
        }
        this.first = null;
    }

    public final void dispose()
    {
        removeAll();
        this.first = null;
        this.items = null;
        this.owner = null;
    }
}
