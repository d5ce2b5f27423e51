package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Lists the five common presences at indices 0 to 4, a create-custom entry at 5, and custom
 * statuses from 6.
 */
public final class StatusListScreen extends MenuScreen {

    public AppController controller;
    /* frame top image */
    public Image frameImage;
    public Image frameBottomImage;
    public Image highlightGradient;
    /* common presences and custom status items */
    public Vector statusItems;
    /* left start position of item list */
    public int listX;
    /* scroll offset of status items*/
    public int itemScrollOffset;
    /* currently selected item's index in the list */
    public int selectedIndex;
    /* index of the first visible status item */
    public int firstVisibleIndex;
    /* index of the last visible status item */
    public int lastVisibleIndex;
    /* horizontal scroll offset of the currently highlighted item name */
    public int highlightScroll;
    public int itemCount;

    public StatusListScreen(int left, int top, int width, int height) {
        super(left, top, width, height);
        /* scroll offset of status items*/
        this.itemScrollOffset = 0;
        this.initFields();
    }

    private void initFields() {
        this.controller = AppController.getInstance();

        this.loadFrameImages();

        this.statusItems = new Vector();
        this.rootMenu = new NodeList(0, 0);
        this.currentMenu = this.rootMenu;

        this.onMenuClosed();
    }

    public final void onMenuClosed() {
        int w = this.app.screenWidth - 10;
        int h;

        // Width is the canvas minus a 5-pixel margin on each side, capped at 230, e.g. a 176
        // canvas gives 166.
        w = w > 230 ? 230 : w;
        /* measure list's item height */
        h = Theme.smallBoldFont.getHeight() > StatusIconSet.getInstance().defaultIcon.getHeight()
            ? Theme.smallBoldFont.getHeight()
            : StatusIconSet.getInstance().defaultIcon.getHeight();
        // The highlight spans 84 percent of the width, e.g. 166 gives 140.
        this.highlightGradient = ImageUtil.createBorderImage(
            w - (w * 16 / 100),
            h,
            this.theme.getInt("HIGHLIGHT_GRAD1"),
            this.theme.getInt("HIGHLIGHT_GRAD2"),
            5
        );
    }

    private void loadFrameImages() {
        this.frameImage = ImageCache.getInstance().loadImage("frameImage");
        this.frameBottomImage = ImageCache.getInstance().loadImage("framebottom");
    }

    public final void onShow() {
        KindedItem sel;

        if (inSubmenu) {
            activateSelected();
        } else {
            /* apply a selected status */
            sel = (KindedItem) this.statusItems.elementAt(this.selectedIndex);

            // Indices 0 to 4 are common presences, stored as a 1-based presence number.
            if (this.selectedIndex <= 4) {
                this.controller.setPresence(sel.kind);
                /* apply a common presence */
                this.controller.session.setPresence(sel.kind, "");
                this.controller.customStatusMsg = "";
                /* update persistent storage */
                RmsStore.getInstance().writeRecord("mainSettings", "presence", String.valueOf(this.selectedIndex + 1).getBytes(), 'S');
                RmsStore.getInstance().writeRecord("mainSettings", "customStatusMsg", "".getBytes(), 'S');
            } else if (this.selectedIndex == 5) {
                /* create a custom status */
                this.controller.showCustomStatusForm(1, "", 0);
            } else {
                /* apply a custom presence */
                this.controller.setPresence(sel.kind);
                this.controller.session.setPresence(sel.kind, SpriteTags.getInstance().expandTags(sel.caption));
                this.controller.customStatusMsg = SpriteTags.getInstance().replaceNamesWithTags(sel.caption);
                /* update persistent storage with a newly selected status */
                RmsStore.getInstance().writeRecord("mainSettings", "presence", String.valueOf(1).getBytes(), 'S');
                RmsStore.getInstance().writeRecord("mainSettings", "customStatusMsg", this.controller.customStatusMsg.getBytes(), 'S');
            }

            /* close this panel */
            this.notifyStatusChanged();
            /* update screen to the selected status */
            this.app.focusLast();
        }
    }

    public final void onHide() {
        if (inSubmenu) {
            activateSelected();
        } else {
            openRoot();
        }
    }

    public final void onSelect() {
        /* status item list panel */
        this.app.removeScreen(this.title, true);
        /* refresh immediately */
        this.app.focusLast();
    }

    public final void onFire() {
    }

    public final void onUp() {
    }

    /**
     * In the list this moves the selection toward the top and scrolls up when it leaves the
     * visible range.
     */
    public final void onDown() {
        if (inSubmenu) {
            this.selectPrevious();
            return;
        }

        /* move the selection up */
        if (this.selectedIndex > 0
            && this.itemCount > 0
        ) {
            --this.selectedIndex;
            /* scroll the list up */
            if (this.selectedIndex < firstVisibleIndex) {
                firstVisibleIndex = selectedIndex;
            }
        }
    }

    private int countStatusItems() {
        return this.statusItems.size();
    }

    private KindedItem getStatusItem(int statusItemIndex) {
        return (KindedItem) statusItems.elementAt(statusItemIndex);
    }

    public final void addStatusItem(int kind, String statusText, Object image, int frame) {
        KindedItem item = new KindedItem(kind, statusText, image, frame);
        this.statusItems.addElement(item);
    }

    private void removeStatusItem(int index) {
        statusItems.removeElementAt(index);
    }

    /**
     * Moves the selection down; paintItems scrolls it into view on the next paint.
     */
    public final void onClear() {
        if (inSubmenu) {
            this.selectNext();
            return;
        }

        if (this.selectedIndex < itemCount - 1) {
            ++this.selectedIndex;
        }
    }

    public final void onKey(int keyCode) {
    }

    public final void onLeft() {
        this.active = false;
        this.highlightGradient = null;
    }

    public final void onRight() {
    }

    public final void onMenuKey() {
        int maxWidth = this.app.screenWidth - 10;
        int maxHeight = this.app.screenHeight - 10;

        // Expands to a centred panel no larger than 230 by 310.
        this.setSize(maxWidth > 230 ? 230 : maxWidth, maxHeight > 310 ? 310 : maxHeight);
        this.setPosition((this.app.screenWidth - this.width) / 2, (this.app.screenHeight - this.height) / 2);
    }

    public final void onBack() {
        // Collapses to a 40 by 40 icon at the stored canvas position.
        this.setSize(40, 40);
        this.scrollOffset = this.app.layoutX;
        this.pendingScroll = this.app.layoutY;
        this.setPosition(this.scrollOffset, this.pendingScroll);
    }

    public final void onItemChosen(MenuItem chosenItem) {
        exitMenu();

        String actionId = chosenItem.label;

        if (this.title.equals("StatusCanvas")) {
            if (actionId.equals("CustomStatus")) {
                /* edit a new custom status */
                this.notifyStatusChanged();
                this.controller.showCustomStatusForm(1, "", 0);

                /* no further update needed */
                return;
            }

            if (actionId.equals("DelStatus")) {
                /* remove a selected custom status */
                if (this.selectedIndex > 5) {
                    this.controller.removeCustomStatus(this.selectedIndex - 6);
                    this.removeStatusItem(this.selectedIndex);
                    this.selectedIndex = 0;
                    this.firstVisibleIndex = 0;
                }

                // Closes the panel whether or not anything was deleted.
                this.closed = true;
            } else {
                if (actionId.equals("EditStatus")) {
                    /* edit a selected custom status */
                    if (this.selectedIndex > 5) {
                        KindedItem remItem = this.getStatusItem(this.selectedIndex);
                        this.notifyStatusChanged();

                        this.controller.showCustomStatusForm(remItem.kind, remItem.caption, this.selectedIndex);

                        /* no further update needed */
                        return;
                    }

                    return;
                }

                this.notifyStatusChanged();
            }
        }

        this.app.focusLast();
    }

    public final void paintIfDirty(Graphics g) {
        super.paintIfDirty(g);

        if (this.isActive()) {
            this.listX = this.left + ((this.width * 5) / 100);

            int bottomHeight;
            if (this.frameBottomImage != null) {
                bottomHeight = this.frameBottomImage.getHeight();
            } else {
                /* fixed bottom height when there is no bottom image */
                bottomHeight = 5;
            }

            /* clip the screen above the bottom image */
            g.setClip(this.left, this.top, this.width, this.height - bottomHeight);
            /* draw the upper list frame */
            if (this.frameImage != null) {
                g.drawImage(this.frameImage, this.left, this.top, Graphics.TOP | Graphics.LEFT);
            }

            /* stripe background image for the StatusListScreen title */
            int stripeHeight = ((this.height * 21) / 100);
            g.drawImage(this.background,
                this.left + this.width - this.background.getWidth() - 15,
                this.top + (stripeHeight - this.background.getHeight()) / 2,
                Graphics.TOP | Graphics.LEFT
            );
            /* write StatusListScreen title */
            g.setFont(Theme.largePlainFont);
            g.setColor(this.theme.getInt("FORM_TITLE_TEXT"));
            g.drawString(this.subtitle, this.listX + 5, this.top + (stripeHeight - g.getFont().getHeight()) / 2,
                Graphics.TOP | Graphics.LEFT
            );

            /* write status items */
            g.setFont(Theme.monospaceFont);
            // Reset so paintItems can record the last row it actually drew.
            this.lastVisibleIndex = this.firstVisibleIndex;

            this.paintItems(g);

            /* restore clip */
            g.setClip(0, 0, this.app.screenWidth, this.app.screenHeight);

            /* draw the bottom image when the frame image is taller than the screen */
            if (this.frameImage != null && this.frameBottomImage != null && this.frameImage.getHeight() > this.height) {
                g.drawImage(this.frameBottomImage,
                    this.left, this.top + this.height - bottomHeight,
                    Graphics.TOP | Graphics.LEFT
                );
            }

            /* menu */
            if (this.inSubmenu) {
                this.drawMenu(g, left + 5, null);
            }
        } else {
            /* move to the stored canvas position */
            this.scrollOffset = this.app.layoutX;
            this.pendingScroll = this.app.layoutY;

            this.setPosition(this.scrollOffset, this.pendingScroll);
            this.app.advanceLayout();

            this.setSize(40, 40);

            /* draw the collapsed canvas image */
            g.drawImage(this.background, left + 8, top + 8, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void notifyStatusChanged() {
        this.app.removeScreen(this.title, true);
    }

    /* paints individual status items  */
    private void paintItems(Graphics g) {
        // The list starts 20 percent down, just below the title stripe.
        int itemTop = top + (height * 20) / 100;
        int curItemTop = 0;

        /* left padding of the item list */
        int listPadding = (width * 5) / 100;
        int listFullWidth = width - listPadding * 2;
        /* height of the list area */
        int listBottom = height - ((height * 24) / 100);
        /* use the frame image height when the frame fits on the screen */
        if (this.frameImage != null && this.frameImage.getHeight() <= this.height) {
            // A frame that fits limits the list to 76 percent of the frame height instead of the
            // panel.
            listBottom = this.frameImage.getHeight() - (this.frameImage.getHeight() * 24) / 100;
        }

        /* set clip according to the list width, and height */
        g.setClip(this.listX, itemTop, listFullWidth - 5, listBottom);

        /* status item font */
        g.setFont(Theme.smallBoldFont);
        int lineHeight = g.getFont().getHeight() > 13
            ? g.getFont().getHeight()
            : 13;

        // Throws on an empty list, which the itemCount check below does not prevent.
        int statusIconHeight = ((KindedItem)this.statusItems.elementAt(0)).getWidth();
        lineHeight = lineHeight < statusIconHeight ? statusIconHeight : lineHeight;

        /* write status items */
        this.itemCount = this.countStatusItems();

        if (this.itemCount > 0) {
            curItemTop = itemTop + this.itemScrollOffset;

            for (int i = firstVisibleIndex; i < itemCount; i++) {
                KindedItem si = (KindedItem)this.statusItems.elementAt(i);

                boolean isHighlighted = this.selectedIndex == i;
                int textX = this.listX;
                /* text of the item */
                String itemText = this.getStatusItem(i).caption;

                /* draw the selected item highlight */
                if (isHighlighted) {
                    g.drawImage(this.highlightGradient, this.listX + 3, curItemTop, Graphics.TOP | Graphics.LEFT);
                }

                /* should we draw an image or a sprite? */
                if (si.graphic instanceof Image) {
                    /* draw the status icon image */
                    Image statusIcon;
                    if ((statusIcon = (Image) si.graphic) != null) {
                        g.drawImage(statusIcon, this.listX + 6, curItemTop, Graphics.TOP | Graphics.LEFT);
                        /* adjust for status icon width */
                        textX = listPadding + this.listX + statusIcon.getWidth();
                    }
                } else {
                    /* draw the status icon sprite */
                    Sprite statusIconSpr = (Sprite) si.graphic;
                    statusIconSpr.setPosition(this.listX + 6, curItemTop);
                    /* adjust for status icon width */
                    textX = listPadding + this.listX + statusIconSpr.getWidth();

                    /* set the item's frame */
                    statusIconSpr.setFrame(si.index);
                    statusIconSpr.paint(g);
                }

                g.setFont(Theme.smallBoldFont);

                g.setColor(this.theme.getInt("LIST_ITEM_TEXT_NORMAL"));

                int drawX = textX;
                if (isHighlighted) {
                    g.setColor(this.theme.getInt("LIST_ITEM_TEXT_HIGHLIGHTED"));
                    int textWidth = g.getFont().stringWidth(itemText);

                    /* horizontal scroll text */
                    if (textWidth > this.width - textX) {
                        /* scroll if not end yet */
                        this.highlightScroll = textX < this.highlightScroll + textWidth
                            ? this.highlightScroll - 1
                            : this.listX + listFullWidth
                        ;

                    } else {
                        /* do not scroll */
                        this.highlightScroll = textX;
                    }

                    drawX = this.highlightScroll;
                }

                /* clip the text to the list width */
                g.setClip(textX, this.top, listFullWidth - (this.listX + listPadding), this.app.screenHeight);

                /* draw the item text with its tags */
                SpriteTags.getInstance();
                SpriteTags.drawTagged(itemText, drawX, curItemTop, g);

                /* restore clip */
                g.setClip(this.listX, itemTop, listFullWidth - 5, listBottom);

                /* continue the list further */

                curItemTop += lineHeight;
                this.lastVisibleIndex = i;

                /* avoid drawing items below the drawable area */
                if (curItemTop + lineHeight > this.height + this.top) {
                    break;
                }

            }

            /* scroll so that the selected item is visible */
            if (this.selectedIndex > this.lastVisibleIndex) {
                int shift = (this.selectedIndex - this.lastVisibleIndex);
                this.lastVisibleIndex += shift;
                this.firstVisibleIndex += shift;
            }

            /* restore clip */
            g.setClip(0, 0, this.app.screenWidth, this.app.screenHeight);

            int scrollHeight = listBottom - 3;
            /* offset of the selected item's scroll bar */
            int scrollBarUpper = this.selectedIndex * scrollHeight / this.itemCount;
            int scrollBarHeight = scrollHeight / this.itemCount;
            int scrollFillHeight = 0;

            /* x of the scroll background bar */
            int scrollBarX = this.left + this.width - 7 - ((this.width * 4) / 100);
            int scrollY = this.top + ((this.height * 20) / 100);
            g.setColor(this.theme.getInt("SCROLLBAR_FILL"));

            /* scroll background bar */
            g.fillRect(scrollBarX, scrollY, 7, scrollHeight);
            /* selected item's scroll bar */
            ImageUtil.drawBorder(
                scrollBarX, scrollY + scrollBarUpper, 7, scrollBarHeight,
                this.theme.getInt("SCROLLBAR_FILL_GRAD1"),
                this.theme.getInt("SCROLLBAR_FILL_GRAD2"),
                5,
                g
            );

        }

    }

}
