/*
 * Shows a windowed list of LabelledIcon rows under a header, moves a selection with key handlers,
 * and turns the selected row or a chosen menu item into controller actions chosen by comparing the
 * screen's title string. paintIfDirty lays out the frame and calls paintItems, which also changes
 * topIndex, firstVisible and the item-scroll state while it paints. Because of this, navigation
 * done in onDown and onClear only settles on the next paint. The mode value decides whether rows
 * show an image, a check box (the item is then cast to Contact), both, or a second subtext line.
 * Setting closed makes each later paint shrink the window until it is removed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class ListScreen extends MenuScreen implements CommandListener
{

    /**
     * Vertical shift applied to every row. It is zero or negative, moves by one font line in
     * onDown and onClear while scrollingItem is set, and paintItems resets it to 0 once the
     * selected item fits.
     */
    public int itemScrollOffset = 0;
    public boolean scrollingItem = false;
    /**
     * images is only created by setMode for MODE_IMAGE and MODE_CHECK_IMAGE, so addImageItem
     * depends on one of those modes being set first.
     */
    public Vector items, images;
    /**
     * topIndex is the first row painted; during paint firstVisible ends as the index of the last
     * row painted.
     */
    public int firstVisible,
            topIndex, itemTop, textX, contentX, listWidth, listHeight;
    public int mode;
    /**
     * Compared against mode; any other value paints plain text rows with no image or check box.
     */
    public static int MODE_TEXT = 0;
    public static int MODE_IMAGE = 1;
    public static int MODE_CHECK = 2;
    public static int MODE_SUBTEXT = 3;
    public static int MODE_CHECK_IMAGE = 5;
    /**
     * itemCount is refreshed from items.size() at each paint, so the key handlers see the count
     * from the last paint.
     */
    public int itemCount, selectedIndex;
    /**
     * When true, rows draw item.lines with one row height per line; when false they draw
     * item.caption on a single row.
     */
    public boolean singleLine = true;
    public String targetName;
    public TextBox addTextBox;
    public int imageGap = 5;
    public String currentText = "";
    public String[] currentLines;
    public AppController controller;

    public ListScreen( int l, int t, int w, int h )
    {
        super( l, t, w, h );
        // init runs before onFocus so the controller, menu and items vector exist when focus
        // handling starts.
        init();
        onFocus();
    }

    // main painting method
    public final void paintIfDirty( Graphics g )
    {
        super.paintIfDirty( g );
        // The layout is fixed: a 20-pixel header, and the body inset from the frame. For example,
        // width 176 and height 160 give listWidth 159 and listHeight 137.
        contentX = 10;
        itemTop = 20;
        textX = 5 + left;
        listWidth = width - 17;
        listHeight = height - 23;
        firstVisible = topIndex;


        g.setColor( theme.getInt( "LIST_HEADER_FILL" ) );
        g.fillRoundRect( left + 1, top + 1, width - 2, itemTop, 5, 5 );
        g.fillRect( left + 1, top + itemTop, 5, listHeight );
        g.fillRect( left + width - 5 - 1, top + itemTop, 5, listHeight );
        g.fillRect( left + 1, top + height - 4, width - 2, 5 );


        g.setColor( theme.getInt( "LIST_HEADER_BORDER" ) );
        g.drawRoundRect( left + 1, top + 1, width - 2, listHeight + 24, 5, 5 );


        g.setColor( theme.getInt( "LIST_BODY_FILL" ) );
        g.fillRect( textX, top + itemTop, listWidth + 7, listHeight );


        // paintItems relies on this refreshed count both for its row loop and for the scrollbar
        // division.
        itemCount = itemCount();
        paintItems( g );

        // Closing animation: each paint moves the window 8 pixels right and down and shrinks it by
        // 15 pixels. A width of 100 becomes -5 after seven paints, and the next paint removes the
        // screen by title and refocuses the previous one.
        if ( closed )
        {
            if ( !( width <= 0 || height <= 0 ) )
            {
                left += 8;
                top += 8;
                width -= 15;
                height -= 15;
                setPosition( left, top );
                setSize( width, height );
            }
            else
            {
                app.removeScreen( title, true );
                app.focusLast();
            }
        }
        else
        {
            g.setColor( theme.getInt( "LIST_INFO_TEXT" ) );
            g.drawString( subtitle, left + 5, top + 4, Graphics.TOP | Graphics.LEFT );
        }

        // The submenu is drawn last so that it sits over the list.
        if ( inSubmenu )
        {
            drawMenu( g, left, null );
        }
    }

    private void paintItems( Graphics g )
    {
        // The clip keeps rows that are shifted by itemScrollOffset, or that run past the bottom,
        // inside the body area.
        g.setClip( textX, top + itemTop, listWidth, listHeight );
        g.setFont( Theme.monospaceFont );
        int rowHeight = g.getFont().getHeight();
        // Rows are at least 13 pixels high; MODE_SUBTEXT doubles this to make room for the second
        // line.
        rowHeight = rowHeight > 13 ? rowHeight : 13;

        if ( mode == ListScreen.MODE_SUBTEXT )
        {
            rowHeight *= 2;
        }
        // Stays 1 when singleLine is false, so each row is then exactly one rowHeight tall.
        int lineCount = 1;

        if ( mode == MODE_CHECK_IMAGE && itemCount > 0 )
        {
            // In MODE_CHECK_IMAGE the row must be at least as tall as the first item's width.
            rowHeight = rowHeight < ( (LabelledIcon)items.elementAt( 0 ) ).getWidth() ? ( (LabelledIcon)items.elementAt( 0 ) ).getWidth() : rowHeight;
        }
        if ( itemCount > 0 )
        {
            // Rows start below the header, shifted by itemScrollOffset, which is zero or negative
            // while a tall selected item is being scrolled.
            int y = top + itemTop + itemScrollOffset, x = textX, itemWidth;

            for ( int i = topIndex; i < itemCount; i++ )
            {
                LabelledIcon item = itemAt( i );

                // In MODE_IMAGE, rowHeight only grows during a paint, so each row is at least as
                // tall as the widest item seen so far.
                if ( mode == MODE_IMAGE )
                {
                    itemWidth = item.getWidth();
                    rowHeight = rowHeight < itemWidth ? itemWidth : rowHeight;
                }

                if ( singleLine )
                { // many lines for one item
                    currentLines = item.lines;
                    // item.lines must be set for every item when singleLine is true; addText fills
                    // it with one entry.
                    lineCount = currentLines.length;
                }
                else
                {
                    currentText = item.caption; // one line item
                }

                if ( selectedIndex == i )
                { // scroll if this item is selected   
                    if ( y + lineCount * rowHeight > top + height )
                    {
                        // Trace: with topIndex 0 and selectedIndex 5 not fitting, i becomes 0 and
                        // topIndex 1. The loop's i++ then restarts drawing at row 1 from the top
                        // of the freshly cleared body. This repeats until the selected row fits or
                        // becomes the top row.
                        if ( topIndex != selectedIndex )
                        {
                            y = top + itemTop + itemScrollOffset;
                            i = topIndex++; // scroll down
                            g.setColor( theme.getInt( "LIST_BODY_FILL" ) );
                            g.fillRect( x, top + itemTop, listWidth, listHeight );
                            continue;
                        }
                        else
                        {
                            // Only when the selected item is already the top row and still does
                            // not fit is the scrolling mode entered, so that onDown and onClear
                            // move itemScrollOffset by one font line.
                            scrollingItem = true;
                        }
                    }
                    else
                    {
                        // The selected row fits, so any leftover item scroll is dropped.
                        itemScrollOffset = 0; // reset scroll offset
                        scrollingItem = false;
                    }
                }
                int textOffsetY = y;
                // The height of the row's background rectangle and the amount that y moves on to
                // the next row.
                int rectSize = rowHeight * lineCount;

                if ( selectedIndex == i )
                {
                    // The highlight and stripe fills use the full window width; the clip set above
                    // trims them to the body.
                    ImageUtil.drawBorder( x, y, width, rectSize,
                            theme.getInt( "HIGHLIGHT_GRAD1" ),
                            theme.getInt( "HIGHLIGHT_GRAD2" ), 5, g );
                }
                else
                {
                    // Unselected rows alternate fill colours by the parity of the item index.
                    if ( i % 2 == 0 )
                    {
                        g.setColor( theme.getInt( "LIST_ITEM_FILL_HIGHLIGHTED_EVEN" ) );
                    }
                    else
                    {
                        g.setColor( theme.getInt( "LIST_ITEM_FILL_HIGHLIGHTED_ODD" ) );
                    }
                    g.fillRect( x, y, width, rectSize );
                }

                // adding icon or image                
                int offsetY = y;
                // contentX is reset for each row, so the values written by setMode and
                // paintIfDirty do not reach the text position.
                contentX = 12;

                if ( mode == MODE_IMAGE )
                {
                    Image img = (Image)item.graphic;

                    if ( img != null )
                    {
                        g.drawImage( img, left + 10, offsetY, Graphics.TOP | Graphics.LEFT );
                        // The text starts after the image's width plus imageGap, measured from
                        // textX.
                        contentX = img.getWidth() + imageGap + x;
                    }
                }
                else if ( mode == MODE_CHECK )
                {
                    // The box side is rowHeight minus 4; for example, a 13-pixel row gives a
                    // 9-pixel box whose filled inside is 6 pixels, 2 pixels in.
                    int smallImageSize = rowHeight - 4;
                    g.setColor( theme.getInt( "LIST_CHECKBOX_FILL" ) );
                    g.drawRect( contentX, offsetY + 2, smallImageSize, smallImageSize );
                    if ( ( (Contact)item ).checked )
                    {
                        g.setColor( theme.getInt( "LIST_CHECKBOX_INSIDE_FILL" ) );
                        g.fillRect( contentX + 2, offsetY + 4, smallImageSize - 3, smallImageSize - 3 );
                    }
                    contentX += ( imageGap + smallImageSize );
                }
                else if ( mode == MODE_CHECK_IMAGE )
                {
                    int smallImageSize = rowHeight - 4;
                    g.setColor( theme.getInt( "LIST_CHECKBOX_FILL" ) );
                    g.drawRect( contentX, offsetY + 2, smallImageSize, smallImageSize );
                    if ( ( (Contact)item ).checked )
                    {
                        g.setColor( theme.getInt( "LIST_CHECKBOX_INSIDE_FILL" ) );
                        g.fillRect( contentX + 2, offsetY + 4, smallImageSize - 3, smallImageSize - 3 );
                    }
                    contentX += ( imageGap + smallImageSize );
                    Image img = (Image)item.graphic;

                    if ( img != null )
                    {
                        g.drawImage( img, contentX, offsetY, Graphics.TOP | Graphics.LEFT );
                        contentX += ( img.getWidth() + imageGap );
                    }
                }
                // paint item string

                g.setFont( Theme.monospaceFont );
                // Text colour and font are set per row because the highlight and check box drawing
                // above change the graphics colour.
                g.setColor( theme.getInt( "LIST_ITEM_TEXT" ) );

                if ( singleLine )
                {
                    for ( int j = 0; j < lineCount; j++ )
                    {
                        g.drawString( currentLines[j], contentX, offsetY, Graphics.TOP | Graphics.LEFT );
                        offsetY += rowHeight;
                    }
                }
                else
                {
                    g.drawString( currentText, contentX, offsetY, Graphics.TOP | Graphics.LEFT );
                    if ( mode == ListScreen.MODE_SUBTEXT )
                    {
                        // The subtext is drawn at offsetY plus rowHeight minus half of it, which
                        // is the upper half of rowHeight rounded up; a doubled 26-pixel row puts
                        // it 13 pixels down.
                        g.drawString( subtextAt( i ), contentX, offsetY + rowHeight - rowHeight / 2, Graphics.TOP | Graphics.LEFT );
                    }
                }
                // Painting stops after the first row whose bottom passes the window bottom; that
                // row is still drawn and clipped.
                y += rectSize;
                firstVisible = i;
                if ( y > top + height )
                {
                    break;
                }
            }

            // If the selection lies past the last painted row, topIndex jumps forward for the next
            // paint. For example, firstVisible 7 and selectedIndex 9 give i 2, firstVisible 9 and
            // topIndex increased by 3.
            if ( selectedIndex > firstVisible )
            {

                int i = selectedIndex - firstVisible;
                firstVisible += i;
                topIndex += ( i + 1 );
            }

            // scrollbar
            g.setClip( 0, 0, app.screenWidth, app.screenHeight );

            // The scrollbar thumb is proportional to the selection, using integer division.
            // listHeight 137 gives window 135; with 10 items and selectedIndex 3, thumbY is 40 and
            // thumbHeight is 13. With more items than window pixels, thumbHeight is 0. The
            // enclosing itemCount > 0 check keeps both divisions off zero.
            int window = listHeight - 2;
            int thumbY = selectedIndex * window / itemCount;
            int thumbHeight = window / itemCount;

            g.setColor( theme.getInt( "SCROLLBAR_FILL" ) );
            g.fillRect( width + left - 10 - 2, itemTop + top, 4 + 3, listHeight );
            ImageUtil.drawBorder( width + left - 9 - 2, top + itemTop + thumbY, 5 , thumbHeight,
                    theme.getInt( "SCROLLBAR_FILL_GRAD1" ),
                    theme.getInt( "SCROLLBAR_FILL_GRAD2" ), 5, g );
        }
        else
        {
            g.setFont( font );
            g.setColor( 0x0 );
            // A fixed message shown when the list is empty, centred horizontally by its measured
            // width.
            String msg = "Tidak ada daftar";
            int textWidth = g.getFont().stringWidth( msg );

            g.drawString( msg, left + ( width - textWidth ) / 2, top + ( height - top ) / 2, Graphics.TOP | Graphics.LEFT );
        }
        // The clip is restored to the whole screen so later drawing, such as the submenu, is not
        // trimmed.
        g.setClip( 0, 0, app.screenWidth, app.screenHeight );
    }

    public final void onFire()
    {
        // Outside a submenu this key does nothing.
        if ( inSubmenu )
        {
            leaveSelected();
        }
    }

    public final void onUp()
    {
        if ( inSubmenu )
        {
            enterSelected();
        }
    }

    /**
     * Moves the selection one row toward the top, or walks the submenu backwards. While
     * scrollingItem is set, it first scrolls the tall item back by one font line at a time. When
     * the offset reaches 0, it clears the flag and calls itself to move the selection. Nothing
     * happens at index 0, even while scrollingItem is set.
     */
    public final void onDown()
    {
        if ( inSubmenu )
        {
            selectPrevious();
        }
        else if ( selectedIndex > 0 )
        {
            if ( scrollingItem )
            {
                if ( itemScrollOffset < 0 )
                {
                    itemScrollOffset += Theme.monospaceFont.getHeight();
                }
                else
                {
                    scrollingItem = false;
                    onDown();
                }
            }
            else if ( itemCount > 0 )
            { // selection scroll
                selectedIndex--; // select scroll up
                if ( selectedIndex < topIndex )
                {
                    // topIndex follows the selection upward so that the selected row is painted
                    // first.
                    topIndex = selectedIndex;
                }
            }
        }
    }

    /**
     * Moves the selection one row toward the end, or walks the submenu forwards. While a tall item
     * is being scrolled, it shifts the rows up by one font line instead. Any topIndex catch-up
     * happens in paintItems.
     */
    public final void onClear()
    {
        if ( inSubmenu )
        {
            selectNext();
            return;
        }
        if ( scrollingItem )
        {
            itemScrollOffset -= Theme.monospaceFont.getHeight();
        }
        else if ( selectedIndex < itemCount - 1 )
        {
            selectedIndex++; // select scroll down
        }
    }

    /**
     * Acts on the selected row according to the screen title; title must be non-null. The integer
     * passed last to showDialog identifies the dialog to the controller.
     */
    public void onShow()
    {
        if ( inSubmenu )
        {
            activateSelected();
            return;
        }
        if ( itemCount > 0 )
        {
            if ( title.equals( "LogOffList" ) )
            {
                String userData = ( (LabelledIcon)( items.elementAt( selectedIndex ) ) ).caption;
                controller.showDialog( 1, "Anda ingin logout dari " + userData, userData, 7 );
            }
            else if ( title.equals( "OtherIMList" ) )
            {
                controller.loginWith( controller.getOtherIM( selectedIndex ) );
                // Setting closed starts the shrinking animation on the following paints.
                this.closed = true;
            }
            else if ( title.equals( "CheckList" ) )
            {
                Contact item = (Contact)( items.elementAt( selectedIndex ) );
                // Toggles the flag that the check modes draw as a filled box.
                item.checked = !item.checked;
            }
            else if ( title.equals( "Yang terabaikan" ) )
            {
                Contact item = (Contact)( items.elementAt( selectedIndex ) );
                item.checked = !item.checked;
            }
            else if ( title.equals( "PhotoHisList" ) )
            {
                LabelledIcon picture = ( (LabelledIcon)( items.elementAt( selectedIndex ) ) );
                controller.showDialog( 1, "Anda ingin melihat?", picture.tooltip, 16 );
            }
            else if ( title.equals( "ChatHisList" ) )
            {
                String uid = ( (LabelledIcon)( items.elementAt( selectedIndex ) ) ).tooltip;
                openChat( uid );
            }
            else if ( title.equals( "ThemeList" ) )
            {
                LabelledIcon item = ( (LabelledIcon)( items.elementAt( selectedIndex ) ) );
                controller.applyTheme( item.tooltip );
            }
        }
    }

    public void onHide()
    {
        if ( inSubmenu )
        {
            activateSelected();
            return;
        }
        // Outside a submenu, this key opens the root menu.
        openRoot();
    }

    public final void close()
    {
        app.removeScreen( title, true );
    }

    public final void onSelect()
    {
        // Inside a submenu this only leaves the menu; otherwise the screen is removed by title and
        // focus goes back to the previous screen.
        if ( inSubmenu )
        {
            exitMenu();
            return;
        }
        app.removeScreen( title, true );
        app.focusLast();
    }

    public final void init()
    {
        // Resets the selection to the top and creates an empty root menu and an empty items
        // vector; images is left for setMode.
        controller = AppController.getInstance();
        topIndex = 0;
        selectedIndex = 0;
        rootMenu = new NodeList( 0, 0 );
        currentMenu = rootMenu;
        items = new Vector();
    }

    public final void onMenuClosed()
    {
    }

    public final void onLeft()
    {
        // Only clears the active flag in MenuScreen; the other directional and key hooks below are
        // empty.
        super.active = false;
    }

    public final void onRight()
    {
    }

    public final void onMenuKey()
    {
    }

    public final void onBack()
    {
    }

    /**
     * invoked when certain menu item has been chosen
     * @param item menu item selected
     */
    public void onItemChosen( MenuItem item )
    {
        // The menu is closed before any action runs, including actions that open dialogs or remove
        // this screen.
        exitMenu();
        String action = item.label;
        // With an empty list, only "close" is handled.
        if ( itemCount > 0 )
        {
            if ( title.equals( "OtherIMList" ) )
            {
                if ( action.equals( "LoginOIM" ) )
                {
                    controller.loginWith( controller.getOtherIM( selectedIndex ) );
                    this.closed = true;
                }
                else if ( action.equals( "AddOIM" ) )
                {
                    // This screen is removed before the add-account screen is shown.
                    close();
                    controller.showAddOtherIM();
                }
                else if ( action.equals( "DelOIM" ) )
                {
                    controller.removeOtherIM( selectedIndex );
                    this.closed = true;
                }
                else if ( action.equals( "EditOIM" ) )
                {
                    app.focusLast();
                }
            }
            else if ( title.equals( "LogOffList" ) )
            {
                if ( action.equals( "LogoutIM" ) )
                {
                    String userData = ( (LabelledIcon)( items.elementAt( selectedIndex ) ) ).caption;
                    controller.showDialog( 1, "Anda ingin logout dari " + userData, userData, 7 );
                }
            }
            else if ( title.equals( "CheckList" ) )
            {
                if ( action.equals( "set" ) )
                {
                    AppController.getInstance().onListSubmitted( this );
                }
                else if ( action.equals( "close" ) )
                {
                    // Passes focused as the second argument, where the other close actions pass
                    // true.
                    app.removeScreen( title, focused );
                    app.focusLast();
                }
                else if ( action.equals( "addGroup" ) )
                {
                    // The TextBox is built once with a 10-character limit and then reused with its
                    // text cleared. The listener is re-registered on each use, and the entered
                    // text is handled in commandAction.
                    if ( addTextBox == null )
                    {
                        addTextBox = new TextBox( " sisa chat ?", "", 10, TextField.ANY );
                        addTextBox.addCommand( new Command( "Ok", "Ok", Command.OK, 1 ) );
                        addTextBox.addCommand( new Command( "Kembali", "Kembali", Command.BACK, 1 ) );
                    }
                    else
                    {
                        addTextBox.setString( "" );
                    }
                    addTextBox.setCommandListener( this );
                    controller.showDisplayable( addTextBox );
                }
                else if ( action.equals( "createmsg" ) )
                {
                    AppController.getInstance().onListSubmitted( this );
                }
                else if ( action.equals( "invite" ) )
                {
                    AppController.getInstance().onListSubmitted( this );
                }
            }
            else if ( title.equals( "Yang terabaikan" ) )
            {
                if ( action.equals( "remove" ) )
                {
                    AppController.getInstance().onListSubmitted( this );
                }
                else if ( action.equals( "close" ) )
                {
                    app.removeScreen( title, focused );
                    app.focusLast();
                }
            }
            else if ( title.equals( "PhotoHisList" ) )
            {
                if ( action.equals( "view" ) )
                {
                    LabelledIcon pic = (LabelledIcon)items.elementAt( selectedIndex );
                    controller.showDialog( 1, "Anda ingin melihat?", pic.tooltip, 16 );
                }
                else if ( action.equals( "close" ) )
                {
                    app.removeScreen( title, true );
                    app.focusLast();
                }
                else if ( action.equals( "clear" ) )
                {
                    controller.showDialog( 1, "Anda ingin menghapus sisa foto ?", title, 18 );
                }
            }
            else if ( title.equals( "ChatHisList" ) )
            {
                if ( action.equals( "view" ) )
                {
                    String uid = ( (LabelledIcon)( items.elementAt( selectedIndex ) ) ).tooltip;
                    openChat( uid );
                }
                else if ( action.equals( "close" ) )
                {
                    app.removeScreen( title, true );
                    app.focusLast();
                }
                else if ( action.equals( "clear" ) )
                {
                    LabelledIcon chat = ( (LabelledIcon)( items.elementAt( selectedIndex ) ) );
                    controller.showDialog( 1, "Anda ingin menghapus " + chat.caption + " chat history ?",
                            chat.tooltip, 19 );
                }
                else if ( action.equals( "clearAll" ) )
                {
                    controller.showDialog( 1, "Anda ingin menghapus semua sisa chat ?",
                            title, 20 );
                }
            }
            else if ( title.equals( "ThemeList" ) )
            {
                // The selected item is read before the action is checked, so every ThemeList
                // action needs a valid selectedIndex.
                LabelledIcon theme = ( (LabelledIcon)( items.elementAt( selectedIndex ) ) );
                String file = theme.tooltip;
                if ( action.equals( "close" ) )
                {
                    app.removeScreen( title, true );
                    app.focusLast();
                }
                else if ( action.equals( "set" ) )
                {
                    controller.applyTheme( file );
                }
                else if ( action.equals( "delete" ) )
                {
                    // The theme whose tooltip is "default" is never removed.
                    if ( !file.equals( "default" ) )
                    {
                        controller.removeTheme( theme.tooltip, selectedIndex );
                    }
                }
            }
            else
            {
                // For any other title, a chosen menu item only refocuses the previous screen.
                app.focusLast();
            }
        }
        else
        {
            if ( action.equals( "close" ) )
            {
                app.removeScreen( title, true );
                app.focusLast();
            }
        }
    }

    public final void onKey( int keyCode )
    {
    }

    public final int itemCount()
    {
        // Live count; this can differ from the itemCount field until the next paint.
        return items.size();
    }

    public final LabelledIcon itemAt( int index )
    {
        return (LabelledIcon)items.elementAt( index );
    }

    public final void addItem( LabelledIcon item )
    {
        items.addElement( item );
    }

    public final void addText( String label )
    {
        String[] lines = new String[1];
        lines[0] = label;
        // The item carries no graphic, and its one-entry lines array is what singleLine painting
        // reads.
        LabelledIcon item = new LabelledIcon( label, null, 0 );
        item.lines = lines;
        addItem( item );
    }

    public final void addImageItem( String text, Image img )
    {
        // With singleLine true, the image is stored only in images, and the row's item has no
        // graphic for MODE_IMAGE to draw.
        images.addElement( img );
        if ( singleLine )
        {
            addText( text );
        }
        else
        {
            addItem( new LabelledIcon( text, img, 0 ) );
        }
    }

    public final void setMode( int mode )
    {

        // MODE_IMAGE and MODE_CHECK_IMAGE replace images with a new empty vector, dropping any
        // images added before.
        this.mode = mode;

        if ( mode == MODE_IMAGE )
        {
            images = new Vector();
            contentX = 10;
        }
        else if ( mode == MODE_CHECK )
        {
            contentX = 20;
        }
        else if ( mode == MODE_CHECK_IMAGE )
        {
            images = new Vector();
            contentX = 10;
        }
    }

    public String subtextAt( int index )
    {
        Item item;
        // The element must be castable to Item here, and to LabelledIcon in itemAt, for
        // MODE_SUBTEXT painting to work.
        item = (Item)items.elementAt( index );
        return item.getText();
    }

    /**
     * Empties the list; the selection and the first shown row go back to the top.
     */
    public final void clearItems()
    {
        items.removeAllElements();
        selectedIndex = 0;
        topIndex = 0;
    }

    public final void openChat( String uid )
    {
        // Gets or creates the thread for uid, shows the chat canvas and points it at that thread's
        // index. The thread is marked read and the ticker updated only for tracked uids, and the
        // history is synced last.
        ChatHistory chat = MessageManager.getInstance().getOrCreateThread( uid, "" );
        int idx = MessageManager.getInstance().indexOfThread( chat );

        controller.showChatCanvas();
        MenuScreen chatScreen = app.getScreen( "ChatCanvas" );
        // The chatIndex is only set when a screen named ChatCanvas is registered after
        // showChatCanvas.
        if ( chatScreen != null )
        {
            ( (ChatView)app.getScreen( "ChatCanvas" ) ).chatIndex = idx;
        }

        if ( MessageManager.getInstance().isTracked( uid ) )
        {
            MessageManager.getInstance().markRead( uid );
            AppController.getInstance().updateTicker();
        }

        controller.syncChatHistory( uid );
    }

    public void commandAction( Command cmd, Displayable disp )
    {
        // Only commands from the group-name TextBox are handled; both Ok and Kembali return to the
        // main canvas through initCanvas.
        if ( disp instanceof TextBox )
        {
            if ( cmd.getCommandType() == Command.OK )
            {
                if ( cmd.getLabel().equals( "Ok" ) )
                {
                    String groupName = addTextBox.getString();
                    // An empty name adds nothing. Otherwise the group is created in the roster and
                    // a Contact row is added to the end of the list, without moving the selection.
                    if ( !groupName.equals( "" ) )
                    {
                        MemberList group = RosterStore.getInstance().addGroup( groupName );
                        Contact item = new Contact( group.title, null, 0 );
                        items.addElement( item );

                    }
                    controller.initCanvas();
                }
            }
            else if ( cmd.getCommandType() == Command.BACK )
            {
                controller.initCanvas();
            }
        }
    }
}
