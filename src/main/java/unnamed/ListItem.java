/*
 * Holds the data for one list entry: display strings, links, layout numbers and flags in public
 * fields, plus attribute and child collections that are created empty.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ListItem {
   public String imageUrl;
   public String label;
   public String description;
   public String hint;
   public String footer;
   public Hashtable attributes = new Hashtable();
   public Vector children = new Vector();
   public boolean expanded;
   public String url;
   public String key;
   public boolean visible;
   public boolean selected;
   public AttributeTable owner;
   public Vector entries = new Vector();
   public int width;
   public int height;
   public int position;
   public String title;
   public String subtitle;
   public String iconPath;

   public ListItem() {
   }

   /**
    * Children keep their insertion order, and duplicates are not checked.
    */
   public final void addChild(AttributeTable child) {
      this.children.addElement(child);
   }
}
