/*
 * Paints one of two layouts chosen by state. The gauge layout shows getText() as a score out of 10
 * with ten coloured cells. The buttons layout shows an image with two buttons, "Cari" and
 * "Bersihkan", and searchSelected decides which one glows. paint stores the height it draws in the
 * width field, which getHeight returns.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RatingItem extends Item
{    
    /**
     * 1 draws the gauge, 2 draws the buttons, and any other value draws nothing.
     */
    public int state;
    public static int STATE_GAUGE = 1;
    public static int STATE_BUTTONS = 2;
    public Image image;
    public boolean searchSelected = true;
    private String searchLabel = "Cari";
    private String clearLabel = "Bersihkan";
    /**
     * paint uses indexes 1 to 10 for cells 1 to 10; setState fills the array with a gradient when
     * the gauge state is chosen.
     */
    public int[] gaugeColors = new int[11];

    public final void setState(int newState)
    {
        state = newState;
        if (state == STATE_GAUGE)
            gaugeColors = ImageUtil.gradientColors(0xFCEE1E, 0xFF0000, 11);
    }

    public RatingItem(String displayname, String name)
    {
        label = displayname;
        this.name = name;
    }

    public final void paint(int x, int y, int width, javax.microedition.lcdui.Graphics g, Theme theme)
    {
        y += 2;
        switch(state)
        {
            case 1: // STATE_GAUGE
                y += 2;
                // Two rows of lineHeight + 2 plus 6 px; with lineHeight 12 that gives 34.
                this.width = (lineHeight + 2) * 2 + 6;
                this.width = this.width;
                g.setFont(theme.monospaceFont);
                if(selected)
                {
                    g.setColor(highlightColor);
                    g.drawRect(x, y, width - 2, this.width);
                    g.drawRect(x - 1, y - 1, width - 2, this.width);
                }
                g.setColor(theme.getInt("YBITEM_LABEL"));      
                g.drawString(name, x + 5, y, Graphics.LEFT | Graphics.TOP);
                // The score is drawn 20 px from the item's right edge.
                g.drawString(getText() + "/10", x + width - 20, y, Graphics.LEFT | Graphics.TOP);
                if(true)
                {
                    y += lineHeight + 2;
                    // The width minus 9 is split into ten cells, each drawn 4 px narrower than its
                    // slot; for width 200 that gives 19 px slots and 15 px cells.
                    int barWidth = (width - 4 - 5) / 10;
                    // getText() must parse as an integer; values of 10 or more fill every cell,
                    // and 0 or less fills none.
                    int rate = Integer.parseInt(getText());
                    for(int i = 1; i <= 10; i++)
                    {
                        if(i <= rate)
                            g.setColor(gaugeColors[i] );
                        else
                            g.setColor(theme.getInt("GAUGE_SML_BOX"));
                        int cellX = barWidth * (i - 1) + x;
                        g.fillRect(5 + cellX, y, barWidth - 4, lineHeight);
                        g.setColor(0x000000);
                        g.drawRect( 5 + cellX, y, barWidth - 4, lineHeight);
                    }

                }
                break;

            case 2: // STATE_BUTTONS
                if(selected)
                {
                    g.setColor(highlightColor);
                    g.drawRect(x, y, width - 2, this.width);
                    g.drawRect(x - 1, y - 1, width - 2, this.width);
                }
                // The image row is the larger of the image height and the font height + 12; the
                // item height adds the font height + 8 for the name line.
                int imageRowHeight = g.getFont().getHeight()+12;
                if (image.getHeight() > g.getFont().getHeight()+12)  imageRowHeight = image.getHeight();              
                this.width = imageRowHeight + g.getFont().getHeight() + 8;
                
                g.setFont(theme.smallBoldFont);
                g.setColor(theme.getInt("YBITEM_LABEL")); 
                g.drawString(name, x + 4, y, Graphics.LEFT | Graphics.TOP);
                y += g.getFont().getHeight() + 2;
                
                g.setColor(0x000000);
                g.drawLine(x+1,y,x+width-2,y);
                y += 2;
                
                this.width = this.width;
                g.drawImage(image, x + 5, y, Graphics.LEFT | Graphics.TOP);
                
                int buttonWidth = g.getFont().stringWidth(clearLabel) + 6; 
                
                // The clear button is right-aligned 6 px inside. For example, with x 5, width 200
                // and a 56 px button, clearX is 143; a 36 px search button then lands at 95, 12 px
                // to its left.
                int clearX = width - 6 - buttonWidth + x;
                int buttonY = y + 4;
                int buttonHeight = g.getFont().getHeight() + 6;
                

                g.setColor(theme.getInt("BUTTON_OUTER_GLOW_NORMAL"));
                // Only while the item is selected does the button picked by searchSelected glow
                // yellow; the other keeps the normal glow.
                if(selected)
                    if(!searchSelected)
                        g.setColor(0xFED301);
                    else
                        g.setColor(theme.getInt("BUTTON_OUTER_GLOW_NORMAL")); 
                
                g.fillRect(clearX, buttonY, buttonWidth, buttonHeight);

                g.setColor(theme.getInt("BUTTON_FILL"));     
                g.fillRect(clearX + 2, buttonY + 2, buttonWidth - 4, buttonHeight - 4);
 
                g.setColor(theme.getInt("YBITEM_LABEL"));      
                g.drawString(clearLabel, clearX + 3, buttonY + 3, Graphics.LEFT | Graphics.TOP);

                buttonWidth = g.getFont().stringWidth(searchLabel) + 6; 

                int searchX = clearX - 6 - buttonWidth - 6;
                g.setColor(theme.getInt("BUTTON_OUTER_GLOW_NORMAL"));
                if(selected)
                    if(searchSelected)
                        g.setColor(0xFED301);
                    else
                        g.setColor(theme.getInt("BUTTON_OUTER_GLOW_NORMAL")); 
                
                g.fillRect(searchX, buttonY, buttonWidth, buttonHeight);

                g.setColor(theme.getInt("BUTTON_FILL"));     
                g.fillRect(searchX + 2, buttonY + 2, buttonWidth - 4, buttonHeight - 4);

                g.setColor(theme.getInt("YBITEM_LABEL"));      
                g.drawString(searchLabel, searchX + 3, buttonY + 3, Graphics.LEFT | Graphics.TOP);

                break;
        }
    }

    /**
     * Returns the width field, which paint sets to the drawn height.
     */
    public final int getHeight()
    {
       return super.getWidth();
    }
}
