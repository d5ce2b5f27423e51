/*
 * Registers FrameSequence entries in a flat list and in two hashtable indexes, by key and by owner
 * type, and serves sprites from the image cache set to an entry's current frame. addEntry updates
 * an entry with the same key and type in place instead of adding a duplicate; removeGroup drops an
 * owner type's entries from the flat list and key groups and deletes at most one FileSystem
 * record.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;

public final class SpriteRegistry {

    public static SpriteRegistry instance;

    /* indexed list of FrameSequence sharing the same groupKey */
    public Hashtable groupsByKey = new Hashtable();
    /* indexed list of FrameSequence sharing the same ownerKey */
    public Hashtable groupsByOwner = new Hashtable();

    /**
     * Flat list of added entries in insertion order, which createSpriteAt and findSpriteFor index
     * into.
     */
    public Vector sprites;

    public static SpriteRegistry getInstance() {
        if (instance == null) {
            instance = new SpriteRegistry();
        }
        return instance;
    }

    public SpriteRegistry() {
        this.sprites = new Vector();
    }

    public final void addEntry(FrameSequence entry) {
        boolean addNew = true;

        IndexedList group;
        if ((group = (IndexedList) this.groupsByKey.get(entry.key)) == null) {
            this.groupsByKey.put(entry.key, group = new IndexedList());
        }

        // Entries without a type go only into their key group and the flat list; they are never
        // matched for update, so repeated calls add duplicates.
        if (entry.type != null) {
            ItemList itemsList;
            if ((itemsList = (ItemList) this.groupsByOwner.get(entry.type)) == null) {
                this.groupsByOwner.put(entry.type, itemsList = new ItemList());
            }

            int sz = itemsList.items.size();
            FrameSequence existing;

            // An entry of the same type with an equal key takes the new frame spec, value and
            // suffix; the passed entry is then dropped and none of the lists grow.
            for (int i = 0; i < sz; i++) {
                if (!(existing = (FrameSequence) itemsList.items.elementAt(i)).key.equals(entry.key)) {
                    continue;
                }

                existing.frameSpec = entry.frameSpec;
                existing.value = entry.value;
                existing.suffix = entry.suffix;
                // Frames are re-parsed so the updated CSV and description take effect on the kept
                // sequence.
                existing.parseFrames();

                addNew = false;
                break;
            }

            if (addNew) {
                itemsList.items.addElement(entry);
            }

        }

        if (addNew) {
            group.items.addElement(entry);
            this.sprites.addElement(entry);
        }
    }

    /* returns the cached sprite of the entry at a specified position, set to the entry's current frame */
    private Sprite createSpriteAt(int position) {
        FrameSequence fs = (FrameSequence) this.sprites.elementAt(position);

        String imageName = fs.value;
        int frame = fs.currentFrame();

        Sprite sprite;
        // Returns null when the image cache has no sprite for the entry's value; the frame is set
        // only on a found sprite.
        if ((sprite = ImageCache.getInstance().getSprite(imageName)) != null) {
            sprite.setFrame(frame);
        }

        return sprite;
    }

    public final Sprite findSpriteFor(FrameSequence frameSeq) {
        Sprite sprite = null;

        int idx;
        // Returns null for an entry that was never added or has been removed by removeGroup.
        if ((idx = this.sprites.indexOf(frameSeq)) != -1) {
            sprite = createSpriteAt(idx);
        }

        return sprite;
    }

    /* returns a sprite whose mapped name is contained in a specified name, or null if no sprite has been found */
    public final Sprite findSpriteByName(String name) {
        FrameSequence fs = null;

        // The name is lowercased and the first group, in hashtable order, whose current entry's
        // key occurs inside it wins; keys are compared as stored, so for "Big_Smile" the key
        // "smile" matches but "Smile" never does.
        if (name != null && name.trim().length() > 0) {
            name = name.toLowerCase();

            String groupKey;
            IndexedList group;
            Enumeration keys = this.groupsByKey.keys();

            while (keys.hasMoreElements()) {
                groupKey = (String) keys.nextElement();
                if ((group = (IndexedList) this.groupsByKey.get(groupKey)) == null) {
                    continue;
                }

                fs = group.getCurrent();
                if (name.indexOf(fs.key) != -1) {
                    break;
                }

                fs = null;
            }
        }

        Sprite sprite = null;
        if (fs != null) {
            String imageName = fs.value;
            int frame = fs.currentFrame();

            if ((sprite = ImageCache.getInstance().getSprite(imageName)) != null) {
                sprite.setFrame(frame);
            }
        }

        return sprite;
    }

    public final boolean removeGroup(String ownerKey) {
        boolean removed = false;

        FrameSequence fs;
        ItemList itemsList;
        // Removing the owner's list first makes a second call with the same key return false.
        if ((itemsList = (ItemList) this.groupsByOwner.remove(ownerKey)) != null) {
            int i;
            boolean fileDeleted = false;

            int sz = this.sprites.size();
            int index = 0;
            // The index advances only when nothing is removed, because removeElementAt shifts
            // later elements down; for types A, B, A with owner A, the flat list ends as B.
            while (index < sz) {
                if (ownerKey.equals(((FrameSequence) this.sprites.elementAt(index)).type)) {
                    this.sprites.removeElementAt(index);
                    sz--;
                    continue;
                }
                index++;
            }

            int ownedCount;
            index = 0;

            for (ownedCount = itemsList.items.size(); index < ownedCount; index++) {
                fs = (FrameSequence) itemsList.items.elementAt(index);

                IndexedList group;
                if ((group = (IndexedList) this.groupsByKey.get(fs.key)) != null) {
                    int k;
                    for (i = 0, k = group.items.size(); i < k; i++) {
                        if (fs.type.equals(((FrameSequence) group.items.elementAt(i)).type)) {
                            /* remove the entry from its group */

                            group.index = 0;
                            group.items.removeElementAt(i);

                            // An emptied group is dropped from groupsByKey so findSpriteByName no
                            // longer visits it.
                            if (group.items.size() == 0) {
                                this.groupsByKey.remove(fs.key);
                            }

                            // Only the record named by the first removed entry's value is deleted,
                            // once per call, even if several entries had different values.
                            if (!fileDeleted) {
                                RmsStore.getInstance().deleteRecord("FileSystem", fs.value);
                                fileDeleted = true;
                            }

                            break;
                        }

                    }

                }

            }

            removed = true;
        }

        return removed;
    }

}
