/*
 * Draws a labelled text field whose lines come from layoutText. Masking, a placeholder for blank
 * text, and wrapping all happen there, with at most three lines kept. paint shows the label as a
 * scrolling marquee when it is too wide. It then draws a filled box with the lines, a border, an
 * inner shadow line, and a hint when the item is both hovered and selected. setText must be used
 * to change the text so the lines are rebuilt.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextInputItem extends Item {
   public String displayText;
   public Vector lines;
   public int lineCount;
   /**
    * Measured once, with selectedFont, when the item is constructed.
    */
   public int hintWidth = selectedFont.stringWidth("Tekan tombol tengah");
   public int scrollX;
   public int hintX;
   public int inputMode = 0;
   public int maxLength = 300;

   /**
    * padding doubles as the wrap width used by layoutText; lineHeight comes from the monospace
    * font set just before.
    */
   public TextInputItem(String label, String name, String text, int inputMode, int padding, boolean focusable) {
      this.text = text;
      this.label = label;
      this.name = name;
      this.inputMode = inputMode;
      this.focusable = focusable;
      this.padding = padding;
      this.font = Theme.monospaceFont;
      this.lineHeight = this.font.getHeight();
      this.layoutText();
   }

   public final void paint(int x, int y, int areaWidth, Graphics g, Theme theme) {
      int top = y + 2;
      if (this.selected) {
         g.setColor(this.highlightColor);
         g.fillRect(x, top + this.lineHeight, areaWidth, (this.lineHeight + 2) * this.lineCount + 7);
      }

      g.setColor(theme.getInt("YBITEM_LABEL"));
      g.setFont(this.font);
      int labelX = x + 4;
      int labelWidth;
      // scroll the label when it does not fit
      if ((labelWidth = g.getFont().stringWidth(this.name)) > areaWidth - labelX) {
         if (labelX < this.scrollX + labelWidth) {
            --this.scrollX;
         } else {
            this.scrollX = x + areaWidth;
         }
      } else {
         this.scrollX = labelX;
      }

      int drawX = this.scrollX;
      g.drawString(this.name, drawX, top + 1, 20);
      int boxY = top + (this.lineHeight + 2);
      if (this.focusable) {
         if (this.selected) {
            g.setColor(theme.getInt("TXTFLD_FILL_H"));
         } else {
            g.setColor(theme.getInt("TXTFLD_FILL_N"));
         }
      } else {
         g.setColor(theme.getInt("TXTFLD_FILL_N"));
      }

      // Box height example: lineHeight 12 with 2 lines gives 14 * 2 + 3 = 31.
      g.fillRect(x + 1, boxY, areaWidth - 4, (this.lineHeight + 2) * this.lineCount + 3);
      if (this.focusable) {
         if (this.selected) {
            g.setColor(theme.getInt("TXTFLD_TXT_H"));
         } else {
            g.setColor(theme.getInt("TXTFLD_TXT_N"));
         }
      } else {
         g.setColor(theme.getInt("TXTFLD_TXT_DISABLED"));
      }

      g.setFont(this.font);

      for (int i = 0; i < this.lineCount; ++i) {
         String line = (String) this.lines.elementAt(i);
         // Lines are spaced by the bare font height, without the 2-pixel gap used to size the box.
         int lineY = g.getFont().getHeight() * i + boxY;
         SpriteTags.drawTagged(line, x + 4, lineY + 2, g);
      }

      if (this.selected) {
         g.setColor(this.highlightColor);
      } else {
         g.setColor(6710886);
      }

      g.drawRect(x + 1, boxY, areaWidth - 4, (this.lineHeight + 2) * this.lineCount + 3);
      g.setColor(3355443);
      g.drawLine(x + 2, boxY + 1, x + areaWidth - 4, boxY + 1);
      g.drawLine(x + 2, boxY + 1, x + 2, boxY + (this.lineHeight + 2) * this.lineCount + 2);
      if (this.hovered && this.selected) {
         // Centres the hint across the area; for example, an area 176 wide and a hint 120 wide
         // give an offset of 28.
         this.hintX = (areaWidth - this.hintWidth) / 2;
         g.setColor(16777215);
         g.fillRect(x + this.hintX, boxY + this.lineHeight, this.hintWidth, this.lineHeight);
         g.setColor(16711680);
         g.drawString("Tekan tombol tengah", x + this.hintX, boxY + this.lineHeight, 20);
      }

   }

   public final boolean isEnabled() {
      return this.focusable;
   }

   public final void setText(String text) {
      this.text = text;
      this.layoutText();
   }

   /**
    * The width test uses the raw text, measured before masking or the placeholder. For input modes
    * 65536 and 65537, the text is replaced by one asterisk per character of the tag-expanded text,
    * and the mode is set to 65536.
    */
   private void layoutText() {
      this.displayText = this.text;
      int textWidth = selectedFont.stringWidth(this.displayText);
      if (this.inputMode == 65536 || this.inputMode == 65537) {
         this.displayText = "";
         this.inputMode = 65536;

         for (int i = 0; i < this.getText().length(); ++i) {
            this.displayText = String.valueOf(this.displayText) + "*";
         }
      } else if (this.displayText.trim().length() == 0) {
         this.displayText = "...";
      }

      if (textWidth > this.padding - 4) {
         this.lines = ImageUtil.wrapText(this.displayText, selectedFont, 2, this.padding - 4);
      } else {
         this.lines = new Vector();
         this.lines.addElement(this.displayText);
      }

      this.lineCount = this.lines.size();
      // Wrapped text with four or more lines shows only its first three; for example, 5 wrapped
      // lines give lineCount 3.
      if (this.lineCount >= 4) {
        this.lineCount = 3;
      }

      // The value stored in width is a height: the label row plus 6 plus one row per line. With
      // lineHeight 12 and 2 lines that is 14 + 6 + 28 = 48.
      this.width = this.lineHeight + 2;
      this.width += 6;
      this.width += this.lineCount * (this.lineHeight + 2);
   }

   public final String getText() {
      // Expands tags in place, so the stored text is replaced by its expanded form on every call.
      this.text = SpriteTags.getInstance().expandTags(this.text);
      return this.text;
   }
}
