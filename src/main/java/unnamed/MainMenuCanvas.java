/*
 * Draws a side menu whose panel slides in and out sideways and whose icon list turns like a wheel,
 * and maps a chosen item to a controller call. paintIfDirty runs one animation frame per paint
 * while focused is set: animateBounce while opening, otherwise animateScroll. Each animation ends
 * in onBlur, so focused marks a running animation and the key handlers ignore input until it
 * clears. onDown and onClear set up a turn with startScroll, animateScroll finishes it and trims
 * the list, and updateSelection keeps selectedItem and app.history in step with selectedIndex.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MainMenuCanvas extends MenuScreen {

    public MenuItem selectedItem;
    public MenuItem drawItem;
    /**
     * Static, so every instance and addMenuItem share one list; loadMenu empties it before
     * refilling it.
     */
    public static Vector menuItems = new Vector();
    /**
     * Vertical offset of the first icon below top; startScroll moves it up one row for an upward
     * turn, and animateScroll sets it back to 6 when a turn ends.
     */
    public int listOffsetY = 6;
    public int sparkleY;
    public int textX = 10;
    public int textScroll;
    public Image sparkleImage;
    public Sprite sparkleSprite;
    public int sparkleFrame = 0;
    /**
     * Frames per turn. Each frame moves listOffsetY by (itemHeight + separatorHeight) /
     * scrollSteps with integer division, so 30 + 5 = 35 gives 7 pixels.
     */
    public int scrollSteps = 5;
    public int currentScrollStep;
    public int separatorHeight = 5;
    public boolean sparkleVisible;
    public boolean scrollUp;
    public int homeX;
    public ChatClient session = ChatClient.getInstance();
    /**
     * Between turns the selected row is index 2. During a turn selectedIndex is one off, and
     * animateScroll compares it with targetIndex to pick which duplicate end to drop. The
     * constructor reads index 2, so at least three items must load.
     */
    public short selectedIndex = 2, targetIndex = 2;
    public int itemCount = 0;
    public boolean scrollingVertically = false;
    public boolean opening = true;
    public int itemHeight = 0;
    public AppController controller = AppController.getInstance();

    public MainMenuCanvas(int x, int y, int width, int height) {
        super(x, y, width, height);
        // init fills menuItems through loadImages, and updateSelection reads it, so this order is
        // needed.
        init();
        updateSelection();
    }

    private void init() {
        loadImages();
        homeX = left;
        // Parks the panel 18 pixels from the right edge; homeX keeps the open position that
        // animateBounce slides back to.
        left = app.screenWidth - 10 - 8;
        Theme.monospaceFont.getHeight();

        onFocus();
    }

    public final void onMenuClosed() {
    }

    public final void paintIfDirty(Graphics graphics) {
        super.paintIfDirty(graphics);
        // focused means an animation is running, and opening picks the sideways slide over the
        // vertical turn.
        if (focused) {
            if (opening)
                animateBounce();
            else
                updateMenu();
        }

        // Icons are drawn only once the panel is at least 25 pixels in from the right edge, so the
        // parked panel at screenWidth - 18 shows none.
        if ((left + 25) <= app.screenWidth) {
            drawMenuItems(graphics);
        }
    }

    private void updateMenu() {
        animateScroll();
    }

    private void drawMenuItems(Graphics graphics) {
        int j = 0;
        int itemY = listOffsetY + top;

        if (!scrollingVertically) {
            // Plays the sprite for ten paints after a selection change, because onDown and onClear
            // reset sparkleFrame, then shows the still image. sparkleY is the value stored by the
            // previous paint.
            if (sparkleFrame < 10) {
                sparkleSprite.setPosition(left - 46, sparkleY + 4);
                sparkleSprite.paint(graphics);
                sparkleFrame++;
            } else {
                graphics.drawImage(sparkleImage, left - 46, sparkleY + 4,
                        Graphics.TOP | Graphics.LEFT);
            }
            if (sparkleVisible) {
                drawSelectedLabel(graphics);
            }
        }

        graphics.setClip(0, 0, app.screenWidth, app.screenHeight);
        itemCount = menuItems.size();
        // Stops once itemY reaches height - itemHeight + top, so only rows that fit are drawn;
        // with top 0, height 300 and 30-pixel icons it stops at itemY 270.
        for (j = 0; itemY < height - itemHeight + top && j < itemCount; j++) {
            drawItem = (MenuItem) menuItems.elementAt(j);
            textX = 10;

            //mark the selected item
            if (selectedIndex == j)
                drawItem.selected = true;
            else {
                drawItem.selected = false;
            }
            Image img = null;
            // The tilted side image, when one was loaded, replaces the plain icon.
            if (drawItem.submenuIcon == null) {
                img = drawItem.icon;
            } else
                img = drawItem.submenuIcon;

            if (!scrollingVertically) {
                // The item is drawn with its own paintIcon, and sets the sparkle one row step
                // above itself, only if it is the selected item and the list is not turning.
                if (selectedIndex == j) {
                    sparkleY = itemY - itemHeight - separatorHeight;
                    drawItem.paintIcon(left + textX, itemY, graphics);
                } else {
                    graphics.drawImage(img,
                            left + textX, itemY,
                            Graphics.TOP | Graphics.LEFT);
                }
            } else {
                graphics.drawImage(img,
                        left + textX, itemY,
                        Graphics.TOP | Graphics.LEFT);
            }
            itemY += itemHeight + separatorHeight;


        }

        graphics.setClip(0, 0, app.screenWidth, app.screenHeight);
    }

    private void drawSelectedLabel(Graphics g) {
        g.setFont(Theme.smallBoldFont);
        g.setColor(theme.getInt("MENU_LABEL_TEXT"));
        //draw the label
        Image img = null;
        if (selectedItem.submenuIcon == null) {
            img = selectedItem.icon;
        } else {
            img = selectedItem.submenuIcon;
        }
        g.setFont(Theme.mediumBoldFont);
        // Falls back to the small bold font when the medium one is taller than the item's image.
        if (g.getFont().getHeight() > img.getHeight())
            g.setFont(Theme.smallBoldFont);

        int hintY = 10;
        int labelY = (app.screenHeight - g.getFont().getHeight()) / 2;
        int labelX = (app.screenWidth - g.getFont().stringWidth(selectedItem.name)) / 2;
        g.setColor(0);
        // A black copy 2 pixels right and down is drawn first, so the themed text sits on a
        // shadow.
        g.drawString(selectedItem.name, labelX + 2, labelY + 2, Graphics.TOP | Graphics.LEFT);
        g.setColor(theme.getInt("MENU_LABEL_TEXT"));
        g.drawString(selectedItem.name, labelX, labelY, Graphics.TOP | Graphics.LEFT);
        //draw desc
        hintY = app.screenHeight - (app.screenHeight / 4) + hintY;
        int textY = hintY + 5;

        g.setFont(Theme.monospaceFont);
        g.setColor(theme.getInt("MENU_DESC_TEXT"));
        int hintWidth = g.getFont().stringWidth(selectedItem.hint);


        // A hint wider than the screen less 3 moves left one pixel per paint until textScroll +
        // hintWidth reaches 3, then restarts at the right edge; a shorter hint is centered.
        if (hintWidth + 3 > app.screenWidth) {//scroll text
            if (textScroll + hintWidth > 3) {
                textScroll--;
            } else {
                textScroll = app.screenWidth;
            }
        } else {
            textScroll = (app.screenWidth - hintWidth) / 2;
        }
        g.drawString(selectedItem.hint, textScroll + 5, textY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * scrolling
     */
    private void animateScroll() {
        int itemSize = itemHeight + separatorHeight;
        int itemScrollSize = itemSize / scrollSteps;
        // An upward turn moves the list down onto the copy that startScroll put in front; a
        // downward turn moves it up over the copy added at the end.
        if (scrollUp)
            listOffsetY += itemScrollSize;
        else
            listOffsetY -= itemScrollSize;

        //check if done scrolling
        if (currentScrollStep == scrollSteps) {
            // The step counter runs from 0 up to scrollSteps, and listOffsetY goes back to 6 at
            // the end whatever the steps added up to.
            currentScrollStep = 0;
            scrollingVertically = false;
            listOffsetY = 6;

            // Below targetIndex means an upward turn, whose surplus copy is last; above means a
            // downward turn, whose surplus is the old first item. Trace: [A,B,C,D,E] with C at 2;
            // onDown gives [E,A,B,C,D,E] at index 1; here the last E goes, leaving B at index 2.
            if (selectedIndex < targetIndex) {
                menuItems.removeElementAt(menuItems.size() - 1);
            } else if (selectedIndex > targetIndex) {
                menuItems.removeElementAt(0);
            }
            itemCount = menuItems.size();
            selectedIndex = targetIndex;
            // Clears focused, so the key handlers accept input again.
            onBlur();
        } else
            currentScrollStep++;

        // Runs every frame, so selectedItem follows the moving index during the turn.
        updateSelection();

    }

    private void startScroll(boolean up) {
        // The upward case also lifts listOffsetY by one row, because the insert pushes every item
        // down one index and the icons must start where they were drawn.
        if (up) {
            //copy the last item to the front
            listOffsetY -= itemHeight + separatorHeight;
            MenuItem elem = (MenuItem) menuItems.lastElement();
            menuItems.insertElementAt(elem, 0);
        } else {
            //copy the first item to the end; the top is removed once scrolling ends
            MenuItem elem = (MenuItem) menuItems.firstElement();
            menuItems.addElement(elem);
        }

        // onDown and onClear call this before onFocus, so the flag is set whenever a turn starts
        // from rest.
        if (!focused)
            scrollingVertically = true;
        this.scrollUp = up;
    }

    private void animateBounce() {
        // The inherited scrolling flag picks the direction. When set, the panel moves right toward
        // its parked spot; when clear, it moves left to homeX, 8 pixels per paint. Reaching either
        // end blurs and flips the flag, so the next slide goes back.
        if (scrolling) {
            if (left <= app.screenWidth - 10 - 8) {
                left += 8;
            } else {
                if (focused)
                    onBlur();
                scrolling = false;
            }
        } else {
            if (left >= homeX + 8) {
                left -= 8;
            } else {
                if (focused)
                    onBlur();
                scrolling = true;
            }
        }
        setPosition(left, top);
    }

    public final void onFocus() {
        focused = true;
    }

    public final void onBlur() {
        super.onBlur();
        // Once an animation ends, opening is cleared, so the next focused paint turns the list
        // unless something sets opening again.
        opening = false;
    }

    private void loadImages() {
        try {
            // A failed image load is only logged, and loadMenu still runs.
            background = Image.createImage("/image/theme/verTheme/toggleMenu.png");

            sparkleImage = Image.createImage("/image/sparkle.png");
            sparkleSprite = new Sprite(Image.createImage("/image/sparkle_sml.png"));
            System.gc();

        } catch (IOException e) {
            e.printStackTrace();
        }

        loadMenu();
    }

    public final void loadMenu() {
        if (menuItems == null) {
            menuItems = new Vector();
        } else {
            menuItems.removeAllElements();
        }
        String names[] =
                {
                        "IM lain",
                        "Keluar",
                        "Login",
                        "Kontak",
                        "Status",
                        "Tempat Chat",
                        "Tambahan",
                        "Tema",
                        "Pengaturan",
                        "Bantuan",};
        String hints[] =
                {
                        "Anda dapat login pada instan messenger lain disini",
                        "Keluar YehBA*",
                        "Login akun Anda disini",
                        "Anda dapat mengatur kontak disini",
                        "Ganti status kehadiran Anda disini",
                        "Disini Anda dapat Chatting di ruang-ruang chat yang bisa Anda pilih",
                        "Anda dapat menambahkan tema,ikon,atau status disini",
                        "Pilih tema kesukaan Anda di sini",
                        "Pengaturan",
                        "Bantuan",};

        String icnNames[] =
                {
                        "imgateway",
                        "close",
                        "login",
                        "roster",
                        "presence",
                        "roomlist",
                        "widget",
                        "theme",
                        "settings",
                        "belum berfungsi",};



        int count = names.length;

        Vector imgList = new Vector();

        // Each entry loads its icon by index and a tilted side image. If either throws, that entry
        // is skipped and the entries after it move up one index.
        for (short i = 0; i < count; i++) {
            try {
                Image img = Image.createImage("/image/theme/verTheme/" + i + ".png");
                MenuItem item = null;
                // The row id is i * 3, giving 0, 3, ..., 27 for the ten entries; onItemChosen
                // switches on these ids, so row 3 is the second entry.
                item = new MenuItem((i*3), names[i], img, hints[i]);
                item.submenuIcon = Image.createImage("/image/theme/tilted/side" + i + ".png");
                ImageCache.getInstance().putImage(icnNames[i], img);



                item.hint = hints[i];
                item.icon.getWidth();
                // itemHeight ends as the height of the last icon that loaded, and every row in
                // drawMenuItems and animateScroll uses that one height.
                itemHeight = item.icon.getHeight();
                menuItems.addElement(item);


            } catch (IOException e) {
                e.printStackTrace();

            }

        }
        itemCount = menuItems.size();
    }

    public final void onItemChosen(MenuItem item) {
        // Dispatches on the row ids from loadMenu. Id 100 is handled by item name, and any id
        // without a case shows MenuCanvas.
        int itemId = item.row;
        switch (itemId) {
            case 0:
                //check whether other instant messengers are logged in
                if (controller.otherIMList.size() > 0)
                    controller.showOtherIMList();
                else
                    controller.showAddOtherIM();
                break;
            case 12:
                controller.showStatus();
                break;

            case 9:
                controller.showRoster();
                break;

            case 24:
                controller.showSettings();
                break;

            case 3:
                //confirm before closing
                if (session.outbox.size() > 0) {
                    controller.showLogOffList();
                } else {
                    controller.showDialog(1, "Keluar sekarang?", "", 2);
                }
                break;

            case 18:
                controller.showWidgetList();
                break;
            case 21:
                controller.showThemeList();

                break;
            case 27:

                controller.showNotice("belum berfungsi", "belum berfungsi", 0);
                break;

            case 15:
                controller.showRoomList();
                break;
            case 6:
                AppController.getInstance().checkEnrollment();
                break;

            case 100:
                // Row 100 ignores the passed item and uses the name of the item at selectedIndex
                // to select and open a widget.
                String name = null;
                MenuItem selectedItem = (MenuItem) menuItems.elementAt(selectedIndex);
                name = selectedItem.name;
                AppController.getInstance().selectWidget(name);
                AppController.getInstance().openWidget(name);


                break;
            default:
                app.showScreen("MenuCanvas");

        }

    }

    public final void onFire() {

    }

    public final void onUp() {

    }

    public final void onDown() {
        // Ignored while an animation runs. Turns the list upward so the previous item becomes
        // selected, and starts the hint a quarter screen in.
        if (!focused) {
            textScroll = app.screenWidth / 4;
            opening = false;
            startScroll(true);
            selectedIndex--;
            sparkleFrame = 0;
            onFocus();
        }
    }

    /**
     * Makes the item at the selected index the current one.
     */
    private void updateSelection() {
        // Also stores the item as app.history.
        selectedItem = (MenuItem) menuItems.elementAt(selectedIndex);
        app.history = selectedItem;
    }

    public final void onClear() {
        // Mirror of onDown: turns the list downward so the next item becomes selected.
        if (!focused) {
            textScroll = app.screenWidth / 4;
            opening = false;
            startScroll(false);
            selectedIndex++;
            sparkleFrame = 0;
            onFocus();
        }
    }

    public final void onShow() {
        // Only from rest. When scrolling is set, opening is set so the following paints slide the
        // panel right. The current item's action runs at once, not after the slide.
        if (!focused) {
            if (scrolling)
                opening = true;
            onFocus();
            onItemChosen(selectedItem);
        }
    }

    private void setSparkle(boolean visible) {
        // A slide under way turns back from where it is; a vertical turn is never cut short.
        if (!focused || opening) {
            // visible true clears scrolling, so animateBounce opens the panel toward homeX; false
            // sends it back to its parked spot.
            scrolling = !visible;
            opening = true;
            sparkleVisible = visible;
            onFocus();
        }
    }

    public final void onHide() {

    }

    public final void onSelect() {

    }

    public final void onLeft() {

    }

    public final void onRight() {

    }

    public final void onMenuKey() {
        setSparkle(true);
    }

    public final void onBack() {
        // Back closes the panel unless the focused screen is named ToolTipCanvas.
        if (!app.focusedName.equals("ToolTipCanvas"))
            setSparkle(false);

    }

    public final void onKey(int key) {

    }

    /**
     * Items added here are dropped by the next loadMenu.
     */
    public static void addMenuItem(MenuItem item) {
        menuItems.addElement(item);

    }
}
