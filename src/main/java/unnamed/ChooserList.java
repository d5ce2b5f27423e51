/*
 * Draws a labeled row from which one icon entry is chosen: the selected entry's label sits above a
 * description, with an icon strip to its right. Entries are CsvIntPicker or FrameSequence objects
 * depending on itemType. setItems appends them, and measureIcon grows maxItemWidth and
 * maxItemHeight from each entry's sprite, which fixes the item height kept in width. moveUp and
 * moveDown change selectedIndex within range, and each paint shifts scrollX by at most one slot
 * toward the selected icon.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * ChooserList - Item for selecting one entry from a set of icons
 * Features horizontal scrollable icon selector with highlight
 */
public final class ChooserList extends Item {
    // Constants
    public static int TYPE_CONTACT = 0;
    /**
     * When items are added, any itemType other than TYPE_CONTACT is cast to FrameSequence, but
     * only TYPE_ROOM entries are drawn or labeled.
     */
    public static int TYPE_ROOM = 1;

    // State
    public Vector items;  // Items to choose from (CsvIntPicker or FrameSequence)
    public int selectedIndex = 0;  // Currently selected index
    /**
     * Set from items.size() by measureIcon, so it counts the entries added so far; paint iterates
     * over it.
     */
    public int itemCount;
    /**
     * Largest sprite width seen; it is also the step between icon slots and the unit scrollX moves
     * by.
     */
    public int maxItemWidth;
    public int maxItemHeight;
    public int itemType;
    public int scrollX;  // Horizontal scroll offset

    public ChooserList(String label, String description, int type) {
        this.label = label;
        this.text = description;
        
        items = new Vector();
        itemType = type;
        
        // width holds this item's height, not its horizontal size: lineHeight plus 8 before any
        // icon is measured.
        width = lineHeight + 2 + 6;
        selectedIndex = 0;
    }

    // Loads sprite and updates dimensions
    private void measureIcon(String label) {
        itemCount = items.size();
        
        Sprite sprite;
        if ((sprite = ImageCache.getInstance().getSprite(label)) != null) {
            if (sprite.getHeight() > maxItemHeight) {
                maxItemHeight = sprite.getHeight();
            }
            
            if (sprite.getWidth() > maxItemWidth) {
                maxItemWidth = sprite.getWidth();
            }
            
            // Height becomes lineHeight + 6 + the tallest icon; an entry whose sprite is not found
            // leaves it unchanged.
            width = lineHeight + 2 + 4 + maxItemHeight;
        }
    }

    public void paint(int x, int y, int width, Graphics g, Theme theme) {
        // Draw highlight around item
        y += 2;
        if (selected) {
            g.setColor(highlightColor);
            g.drawRect(x, y, width - 2, this.width);
            g.drawRect(x - 1, y - 1, width - 2, this.width);
        }

        // Draw item background
        if (selected) {
            g.setColor(theme.getInt("CHOOSER_HIGHLIGHTED"));
        } else {
            g.setColor(theme.getInt("CHOOSER_NORMAL"));
        }
        g.fillRect(x + 1, y + 1, width - 4, Theme.monospaceFont.getHeight());

        // Draw label
        if (selected) {
            g.setFont(Theme.smallBoldFont);
        } else {
            g.setFont(Theme.monospaceFont);
        }

        g.setColor(theme.getInt("YBITEM_LABEL"));
        // An out-of-range selectedIndex, as with no items, prints an empty label.
        g.drawString(selectedIndex < items.size() ? getItemLabel(selectedIndex) : "", x + 5, y, Graphics.TOP | Graphics.LEFT);

        // Draw description text
        int y2 = y + (g.getFont().getHeight() + 2);
        g.setFont(Theme.monospaceFont);
        g.drawString(text, x + 5, y2, Graphics.TOP | Graphics.LEFT);

        // left edge of the icon box, at least as wide as "WWW"
        int textEnd = g.getFont().stringWidth(text) + (x + 10) + 5;
        int iconBoxX = g.getFont().stringWidth("WWW") + (x + 10) + 5;
        
        // With x = 0, a 40-pixel description and a 30-pixel WWW, textEnd is 55 and iconBoxX is 45,
        // so the strip starts at 55.
        if (textEnd > iconBoxX) {
            iconBoxX = textEnd;
        }

        // Fill chooser box
        g.setColor(theme.getInt("CHOOSER_BOXFILL"));
        g.fillRect(iconBoxX - 5, y2 - 1, (width + x) - iconBoxX + 2, (this.width - g.getFont().getHeight()) - 2);

        // If the selected icon ends past one slot before the right bound, the strip shifts left by
        // maxItemWidth; if it starts left of the strip, the strip shifts right. A jump of several
        // items catches up over several paints.
        int iconX = iconBoxX + scrollX + (maxItemWidth * selectedIndex);
        if (iconX + maxItemWidth > (width + x) - maxItemWidth) {
            scrollX -= maxItemWidth;
        } else if (iconX < iconBoxX) {
            scrollX += maxItemWidth;
        }

        // draw all icons [if present in list]
        for (int i = 0; i < itemCount; i++) {
            Sprite sprite = null;
            
            if (itemType == TYPE_CONTACT) {
                CsvIntPicker entry = (CsvIntPicker) items.elementAt(i);
                sprite = SpriteTags.getInstance().getSprite(entry);
            } else if (itemType == TYPE_ROOM) {
                FrameSequence frame = (FrameSequence) items.elementAt(i);
                sprite = SpriteRegistry.getInstance().findSpriteFor(frame);
            }
            
            if (sprite != null) {
                int spriteX = iconBoxX + scrollX + (maxItemWidth * i) + 5;
                
                // Drawing ends at the first icon that would cross the right bound, so later icons
                // are not drawn.
                if (spriteX + sprite.getWidth() > (width + x) - 2) {
                    return;
                }

                if (i == selectedIndex) {
                    g.setColor(theme.getInt("CHOOSER_HIGHLIGHTED"));
                    g.drawRect(spriteX, y2, sprite.getWidth(), sprite.getHeight());
                }

                // Icons scrolled left of the strip are not painted.
                if (spriteX >= iconBoxX) {
                    sprite.setPosition(spriteX, y2);
                    sprite.paint(g);
                }
            }
        }
    }

    private String getItemLabel(int index) {
        if (itemType == TYPE_CONTACT) {
            return ((CsvIntPicker) items.elementAt(index)).prefix;
        }
        
        if (itemType == TYPE_ROOM) {
            return ((FrameSequence) items.elementAt(index)).suffix;
        }
        
        return "";
    }

    /**
     * moveUp stops at 0 and moveDown at the last entry; neither touches scrollX, which paint
     * adjusts.
     */
    public void moveUp() {
        if (selectedIndex != 0) {
            selectedIndex--;
        }
    }

    public void moveDown() {
        int itemCount = items.size();
        if (selectedIndex < itemCount - 1) {
            selectedIndex++;
        }
    }

    /**
     * The selection is set first, then the entries are appended after any items already held.
     */
    public void setItems(Vector vector, int selected) {
        selectedIndex = selected;
        addItems(vector);
    }

    private void addItems(Vector vector) {
        int count = vector.size();

        for (int i = 0; i < count; i++) {
            if (itemType == TYPE_CONTACT) {
                CsvIntPicker entry = (CsvIntPicker) vector.elementAt(i);
                items.addElement(entry);
                // Contact entries are measured by their label, other entries by their value.
                measureIcon(entry.label);
            } else {
                FrameSequence frame = (FrameSequence) vector.elementAt(i);
                items.addElement(frame);
                measureIcon(frame.value);
            }
        }
    }
}
