/*
 * Paints a labelled check box item: an optional name line, a square box that is filled when
 * checked, and the value text beside it, with every colour looked up from the Theme by key.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CheckBoxItem extends Item
{

    public boolean checked = false;
    private String value;

    public CheckBoxItem( String label, String name, String value, boolean checked )
    {
        this.label = label;
        this.name = name;
        this.value = value;
        this.checked = checked;

        // The width reserves two line heights plus 6 pixels; for example, lineHeight 12 gives 30.
        this.width = lineHeight * 2 + 3 * 2;
    }

    public final void paint( int x, int y, int width, Graphics g, Theme theme )
    {
        int mid, maxh, padding = this.padding;
        int offset = 2;

        int ry = y + offset;
        if ( this.name != null && !this.name.equals( "" ) )
        {
            g.setFont( font );
            g.setColor( theme.getInt( "YBITEM_LABEL" ) );
            g.drawString( this.name, x + 4, ry, 20 );
            ry += g.getFont().getHeight() + offset;
        }
        else
        {
            // With no name, the box and value move down by half the current font height instead of
            // a full line plus offset.
            ry += ( g.getFont().getHeight() / 2 );
        }


        g.setColor( theme.getInt( "CHECK_BOX_FILL" ) );

        if ( selected )
        {
            g.setColor( highlightColor );
            g.fillRect( x + 4, ry, padding - 6, lineHeight );
        }

        g.setFont( Theme.monospaceFont );
        g.setColor( theme.getInt( "CHECK_BOX_BORDER" ) );
        // The box side is the monospace font height minus 4, so a 14-pixel font gives a 10-pixel
        // square; the checked marker sits 2 pixels inside and is 3 pixels smaller.
        maxh = g.getFont().getHeight() - 4;
        mid = maxh;
        g.drawRect( x + 6, ry + 1, mid, mid );
        if ( checked )
        {
                g.setColor( theme.getInt( "CHECK_BOX_MARKER_FILL" ) );
                g.fillRect( x + 6 + 2, ry + 3, mid - 3, mid - 3 );
        }

        g.setColor( theme.getInt( "CHECK_VALUE_TEXT" ) );
        g.drawString( this.value, x + 8 + lineHeight + 5, ry, 20 );
    }
}
