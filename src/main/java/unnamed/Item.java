/*
 * Abstract base for on-screen widgets: it holds their label, text, hint, fonts, layout numbers and
 * state flags, and each subclass draws itself through paint.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Base class for the widgets drawn on screen. */
public abstract class Item {
   public String name;
   public String label;
   public String text = "";
   public String hint = null;
   public boolean hovered;
   public int row;
   public int width;
   public Font font;
   public Font selectedFont;
   public int padding;
   public int lineHeight;
   public boolean enabled;
   public boolean selected;
   public boolean focusable;
   public int highlightColor;
   public boolean visible;

   /**
    * lineHeight is taken from the font here, so assigning another font later does not update it.
    * New items start focusable and visible but not enabled.
    */
   public Item() {
      this.font = Theme.smallBoldFont;
      this.selectedFont = Theme.smallBoldFont;
      this.lineHeight = this.font.getHeight();
      this.focusable = true;
      this.highlightColor = 16750848;
      this.visible = true;
      this.enabled = false;
      this.hovered = false;
   }

   public abstract void paint(int x, int y, int width, Graphics g, Theme theme);

   public int getWidth() {
      return this.width;
   }

   public String getText() {
      return this.text;
   }

   public void setText(String text) {
      this.text = text;
   }
}
