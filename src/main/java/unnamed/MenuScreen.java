/*
 * Draws and drives a themed pop-up menu tree and an animated soft key bar inside the area set by
 * left, top, width and height. rootMenu holds the top-level items, and currentMenu is the list
 * that keys act on; in each list, first is the selected item and count is its index. openRoot,
 * selectNext, selectPrevious, enterSubmenu, leaveSubmenu and exitMenu move that selection.
 * drawMenuBox, called once per frame, advances the slide animations and recursively draws every
 * sub-menu whose item has submenuOpen set. Subclasses supply the key and lifecycle handlers and
 * receive chosen leaf items through onItemChosen.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Custom menu system with sliding animations, themed styling, and sub-menu
 * support.
 */
public abstract class MenuScreen {

    public Theme theme = Theme.getInstance();
    public String leftSoftText = "Left Soft";
    public String rightSoftText = "Right Soft";
    public int left; // The position of this screen on the display
    public int top; // The position of this screen on the display
    public int height;
    public int width;
    /**
     * Current y of the soft key bar; resetMenuPosition places it at the bottom edge and
     * drawSoftKeys moves it 2 pixels per call.
     */
    public int menuY;
    /**
     * Set by openRoot and cleared by exitMenu, so it marks that the menu tree is open.
     */
    public boolean inSubmenu = false;
    public NodeList rootMenu;
    public NodeList currentMenu;
    public boolean showing;
    public int menuWidth = 70;
    public int menuHeight;
    /**
     * Counts even ticks once the soft key bar has risen; once it passes 10, the bar slides back
     * down.
     */
    public int animFrame;
    /**
     * Pixel shift added to every item row so the selected row stays inside the box; opening,
     * entering, leaving and wrapping to the top reset it to 0.
     */
    public int barOffset;
    public int menuBottom;
    public int openStep;
    /**
     * Frames of the sub-menu side slide; every open sub-menu level shares this one counter.
     */
    public int closeStep;
    /**
     * Step counters are set to this value once an animation has finished, so drawMenuBox stops
     * advancing them.
     */
    public int maxSteps = 500;
    public boolean focused = false;
    public Font font = Theme.monospaceFont;
    public String title;
    public String subtitle;
    public ScreenManager app = ScreenManager.getInstance();
    public Image background;
    public boolean dirty;
    public boolean scrolling = false;
    public boolean active = true;
    public boolean closed = false;
    public int scrollOffset;
    public int pendingScroll;

    public MenuScreen(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.height = height;
        this.width = width;
        dirty = true;
    }

    public final void setPosition(int x, int y) {
        this.left = x;
        this.top = y;
    }

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.dirty = true;
    }

    public void paintIfDirty(Graphics g) {
        if (dirty) {
            dirty = false;
        }
    }

    public abstract void onShow();

    public abstract void onHide();

    public abstract void onLeft();

    public abstract void onRight();

    public abstract void onUp();

    public abstract void onDown();

    public abstract void onClear();

    public abstract void onSelect();

    public abstract void onFire();

    public abstract void onBack();

    public abstract void onKey(int keyname);

    public abstract void onMenuKey();

    public abstract void onItemChosen(MenuItem item);

    public abstract void onMenuClosed();

    // Soft Key Rendering ------------------------------------------------

    public final void drawSoftKeys(Graphics g) {
        // This local height shadows the pop-up box field menuHeight; with a 12 pixel font the bar
        // is 16 pixels tall.
        int menuHeight = Theme.monospaceFont.getHeight() + 4;

        // y is read before menuY moves, so each call draws the bar where the previous call left
        // it.
        int x = left, y = menuY, width = this.width;
        boolean animComplete = true;

        // Slide the soft key bar up, hold it for a while, then slide it back down
        if (animFrame == 0 && menuY > top + height - menuHeight - 2) {
            menuY -= 2;
            animComplete = false;
        }

        if (animComplete && app.tickCounter % 2 == 0) {
            animFrame++;
        }

        if (animFrame > 10) {
            menuY += 2;
            if (menuY > top + height) {
                showing = false;
            }
        }

        // Draw box
        g.setColor(theme.getInt("MENU_BOX_FILL"));
        g.fillRect(x, y, width, menuHeight);

        g.setColor(theme.getInt("MENU_BOX_BORDER"));
        g.drawRect(x, y, width, menuHeight);

        g.setFont(Theme.monospaceFont);
 
        g.setColor(theme.getInt("MENU_TEXT_NORMAL"));
        g.drawString(leftSoftText, x + 3, y + 2, Graphics.LEFT | Graphics.TOP);

        int buttonTextXpos = g.getFont().stringWidth(rightSoftText);

        g.setColor(theme.getInt("MENU_TEXT_NORMAL"));
        g.drawString(rightSoftText, x + width - buttonTextXpos - 3, y + 2, Graphics.LEFT | Graphics.TOP);
    
    }

    public final void resetMenuPosition() {
        menuY = top + height;
        animFrame = 0;
        showing = true;
    }

    // -------------------------------------------------------------------

    public void onFocus() {
        focused = true;
    }

    public void onBlur() {
        focused = false;
    }

    public final boolean isActive() {
        return app.getFocusedScreen() == this;
    }

    public final void drawMenu(Graphics g, int atX, Image parentIcon) {
        drawMenuBox(g, atX, 0, parentIcon, rootMenu, false);
    }

    public final void drawMenuBox(Graphics g, int x, int y, Image parentIcon, NodeList menu, boolean hasDrawnParent) {
        int count = menu.size();
        // The box height is capped so it leaves 30 percent of the height and two header rows free.
        // With height 320 and a 12 pixel font, rows are 16 pixels and the cap is 320-96-32 = 192,
        // so 5 items give 80 and 20 items give 192.
        int sliderHeight = height * 30 / 100;
        int headerBarHeight = (font.getHeight() + 4) * 2;
        int maxMenuHeight = height - sliderHeight - headerBarHeight;

        menuHeight = ((font.getHeight() + 4) * count);
        menuHeight = menuHeight > maxMenuHeight ? maxMenuHeight : menuHeight;

        // The root box ends 10 pixels above the area's bottom. A sub-menu ends menuHeight below
        // the y it is given, unless that would pass height, in which case it uses the root
        // position.
        int startY = !hasDrawnParent ? top + height - 10 : y + menuHeight > height ? top + height - 10 : y + menuHeight;

        menuBottom = startY;
        g.setFont(font);

        int maxWidth = 0;

        for (int i = 0; i < count; i++) {
            int iw;
            if ((iw = g.getFont().stringWidth(menu.getItem(i).name)) > maxWidth) {
                maxWidth = iw;
            }
        }

        menuWidth = maxWidth + 14;

        // A box that would cross the right edge moves left by its width less 10, so it overlaps
        // its parent box.
        if ((x + menuWidth > width + left)) {
            x -= menuWidth - 10;
        }

        // Each animation step is 5 percent of the screen height, but at least 1 pixel, so the
        // animations always finish.
        int speed = app.screenHeight * 5 / 100;
        speed = speed == 0 ? 1 : speed;
        int menuHeight = this.menuHeight;
        int menuWidth2 = menuWidth;
        int slideOffset = 0;

        // Sub-menus slide in from the side, the root menu grows up from the bottom
        if (hasDrawnParent) {
            // For a sub-menu, slideOffset shrinks from menuWidth by speed each frame. With width
            // 74 and speed 16 it goes 58, 42, 26, 10; the next value, -6, ends the slide at offset
            // 0.
            if (closeStep < maxSteps) {
                closeStep++;

                int next = menuWidth2 - (closeStep * speed);

                if (next < 0) {
                    closeStep = maxSteps;
                } else {
                    slideOffset = next;
                }
            }
        } else {
            // For the root menu, the drawn height grows by speed each frame. With a full height of
            // 80 and speed 16 it shows 16, 32, 48, 64, 80; the next value, 96, sets the full
            // height and ends the growth.
            if (openStep < maxSteps) {
                int next = speed * ++openStep;

                if (next > menuHeight) {
                    menuHeight = this.menuHeight;
                    openStep = maxSteps;
                } else {
                    menuHeight = next;
                }
            }
        }

        // The clip covers the full box plus the 4 pixel strips above and below it, so a partly
        // grown box is cut at its outline.
        g.clipRect(x, startY - this.menuHeight - 4, menuWidth + 1, this.menuHeight + 9);

        // Draw box
        g.setColor(theme.getInt("MENU_BOX_FILL"));
        g.fillRect(x - slideOffset, startY - menuHeight, menuWidth, this.menuHeight);

        // From here on, startY is the top of the visible box and is used for rows, borders and
        // strips.
        startY = startY - menuHeight;

        // Scroll the item list so the selected item stays inside the box
        int newOffset = Theme.monospaceFont.getHeight() * menu.count + menuBottom + barOffset;

        // Moves the rows one font height per frame. If the selected row, placed by count, would
        // end below menuBottom plus the box height, rows move up; if it starts above menuBottom,
        // they move down.
        if (newOffset + Theme.monospaceFont.getHeight() > menuBottom + this.menuHeight) {
            barOffset -= Theme.monospaceFont.getHeight();
        } else {
            if (newOffset < menuBottom) {
                barOffset += Theme.monospaceFont.getHeight();
            }
        }

        // Holds the row y of index menu.count, this list's selected index; it is passed on as y to
        // any sub-menu drawn from this box.
        int selectedY = 0;

        for (int i = 0; i < count; i++) {
            MenuItem item = menu.getItem(i);
            boolean selected = false;
            int itemY = startY + (item.getWidth() * i) + barOffset;
            // The bar marks the item equal to currentMenu.first, which is the selection of the
            // list that keys act on.
            if (item.equals(currentMenu.first)) {
                selected = true;
                g.setColor(theme.getInt("MENU_BAR_FILL"));
                g.fillRect(x - slideOffset, itemY, menuWidth, (font.getHeight() + 4) );
            }
            if (i == menu.count) {
                selectedY = itemY;
            }
            item.selected = selected;
            item.paint(x - slideOffset, itemY, menuWidth, g, theme);

        }
        // Draw box boundary
        g.setColor(theme.getInt("MENU_BOX_BORDER"));
        g.drawRect((x - slideOffset) + 1, startY, menuWidth - 2, this.menuHeight - 1);
        g.drawRect((x - slideOffset), startY, menuWidth, this.menuHeight);

        g.setColor(theme.getInt("MENU_HEADER_FILL"));
        g.fillRect((x - slideOffset), startY - 4, menuWidth2, 4);
        g.fillRect((x - slideOffset), startY + menuHeight, menuWidth2, 4);

        g.setColor(theme.getInt("MENU_HEADER_BORDER"));
        g.drawRect((x - slideOffset), startY - 4, menuWidth2, 4);
        g.drawRect((x - slideOffset), startY + menuHeight, menuWidth2, 4);

        g.setColor(theme.getInt("MENU_BAR_FILL"));
        int arrowX = ((x - slideOffset) + menuWidth2) / 2;
        int arrowY = startY + menuHeight;
        g.fillTriangle(arrowX - 2, arrowY, arrowX + 3, arrowY, arrowX, arrowY + 3);

        arrowY = startY - 5;
        g.fillTriangle(arrowX - 3, arrowY + 4, arrowX + 3, arrowY + 4, arrowX, arrowY + 1);

        // clipRect only narrows the current clip, so the clip must be reset to the full screen
        // before sub-menus are drawn outside this box.
        g.setClip(0, 0, app.screenWidth, app.screenHeight);
        for (int i = 0; i < count; i++) {
            MenuItem item = menu.getItem(i);
            // Every item with submenuOpen set draws its sub-menu, so nested boxes stay visible down
            // to the current level.
            if (item.submenuOpen) {
                // The nested call overwrites menuHeight, menuWidth, menuBottom, barOffset and
                // closeStep, so afterwards these fields describe the sub-menu box.
                drawMenuBox(g, x + this.menuWidth, selectedY, parentIcon, item.submenu, true);
            }
        }
    }

    public final void addItem(MenuItem item) {
        rootMenu.add(item);
    }

    public final void enterSelected() {
        barOffset = 0;

        enterSubmenu(currentMenu.first);

    }

    public final void leaveSelected() {
        barOffset = 0;

        leaveSubmenu(currentMenu.first);
    }

    public final void selectPrevious() {
        // Going back from index 0 wraps to the last item and moves barOffset one font height; with
        // 5 items, index 0 goes to 4.
        int nextIdx = currentMenu.count;

        if (nextIdx != 0) {
            nextIdx--;
        } else {
            nextIdx = currentMenu.size() - 1;
            System.out.println("curropTo" + nextIdx);
            int lastRowY = Theme.monospaceFont.getHeight() * (nextIdx) + menuBottom + barOffset;

            if (lastRowY + Theme.monospaceFont.getHeight() > menuBottom + this.menuHeight) {
                barOffset -= Theme.monospaceFont.getHeight();
            } else {
                if (lastRowY < menuBottom) {
                    barOffset += Theme.monospaceFont.getHeight();
                }
            }
        }

        currentMenu.first = currentMenu.getItem(nextIdx);
        currentMenu.count = nextIdx;
    }

    public final void selectNext() {
        int nextIdx = currentMenu.count;

        // Going forward past the last item wraps to index 0 and sets barOffset to 0 so the first
        // row shows again.
        if (nextIdx < (currentMenu.size() - 1)) {
            nextIdx++;
        } else {
            nextIdx = 0;
            barOffset = 0;
        }

        currentMenu.first = currentMenu.getItem(nextIdx);
        currentMenu.count = nextIdx;
    }

    public final void activateSelected() {
        MenuItem mi = currentMenu.first;

        // An item with a sub-menu is opened rather than chosen, whatever its available flag.
        if (mi.hasSubmenu()) {
            enterSubmenu(mi);
        } else {
            // A leaf item is chosen only when available is set; the menu closes before onItemChosen
            // runs.
            if ((mi = currentMenu.first).available) {
                exitMenu();
                onItemChosen(mi);
            }
        }
    }

    public final void openRoot() {
        // Selects the first root item and sets both step counters to 0, so the next drawMenuBox
        // replays both animations.
        barOffset = 0;
        inSubmenu = true;
        currentMenu.first = rootMenu.getItem(0);
        rootMenu.count = 0;
        closeStep = openStep = 0;
    }

    public final void exitMenu() {
        inSubmenu = false;
        // setParentSelected must run on the current selection before currentMenu switches, because
        // afterwards first would refer to the root list.
        currentMenu.first.setParentSelected(true);
        currentMenu = rootMenu;
    }

    public final void enterSubmenu(MenuItem item) {
        // Items without a sub-menu change nothing. Otherwise submenuOpen makes drawMenuBox draw
        // the new box, and closeStep 0 restarts its slide.
        if (item.hasSubmenu()) {
            currentMenu = item.submenu;
            item.submenuOpen = true;
            currentMenu.first = currentMenu.getItem(0);
            currentMenu.count = 0;
            closeStep = 0;
        }
    }

    public final void leaveSubmenu(MenuItem item) {
        MenuItem parentItem = null;

        // parentItem.owner is the item that opened the list holding item. When it is null, as for
        // root items, nothing changes; otherwise currentMenu moves to the owner's list.
        if ((parentItem = item.parentItem.owner) != null) {
            currentMenu.first.setParentSelected(false);
            currentMenu.first = parentItem;
            currentMenu = parentItem.parentItem;
        }
    }

    public final void clearMenus() {
        // Drops both references, so rootMenu must be rebuilt before openRoot or addItem is used.
        if (rootMenu != null) {
            rootMenu.dispose();
        }

        rootMenu = null;
        currentMenu = null;
    }
}
