/*
 * Renders a markup-driven page inside a MenuScreen window and turns key presses into markup
 * actions. The constructor takes the shared CommandRouter session, derives scroll steps from the
 * window size and prepares the current item's children through loadElements. Each active repaint
 * then walks those elements in order, painting text, images, listings and forms down the page with
 * a running y. Along the way a cursor hit test picks the selected row and the "collided" object.
 * Key handlers move the cursor in "browser" mode, step through an expanded entry list, or run
 * action strings stored on the current item. Layout state such as padding, the content rectangle,
 * collidedObject and the animated scrollPos lives in fields shared by all of these calls.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Window geometry (left, top, width, height), app, active, closed, background, scrollOffset and
 * pendingScroll are inherited from MenuScreen and used here without being declared.
 */
public final class PageCanvas extends MenuScreen {
    /**
     * Shared router; its getCurrent() item supplies the children to paint and the label, hint,
     * url, footer and other action strings run by the key handlers.
     */
    public CommandRouter session;
    /**
     * Reassigned from session.getCurrent() at the start of every paintAll, so the key handlers see
     * the item of the most recent paint.
     */
    public ListItem deck;
    /**
     * Set by loadElements when the resolved subtitle is not a "#" colour; when non-null it is
     * drawn instead of backgroundColor.
     */
    public Image backgroundImage;
    public String backgroundUrl;
    public int backgroundColor;
    /**
     * Children of the current item, captured once by loadElements; elementCount caches its size
     * for the paint loop.
     */
    public Vector elements;
    /**
     * The content rectangle (contentX/Y/Width/Height) is computed by paintForm, inset by padding,
     * and read by every form-field painter to place its row.
     */
    public int contentX;
    public int contentY;
    public int contentWidth;
    public int contentHeight;
    /**
     * Starts at 0 and becomes 3 the first time a form with a bordercolor is painted; nothing here
     * resets it, so afterwards it also insets listings and shifts the scroll thresholds in
     * adjustCurry.
     */
    public int padding = 0;
    /**
     * Spacing between form fields and the inset used by drawBlock for the filled area of each row.
     */
    public int gap = 2;
    /**
     * Ceiling of height/60 from computeScrollSteps; it is the pixels moved per paint both for
     * curry scrolling and for the scroll-bar animation.
     */
    public int scrollStep;
    public int scrollStepX;
    /**
     * Current y of the highlight bar in the expanded entry list; 0 means "not placed yet", so the
     * next paint jumps straight to the target row.
     */
    public int scrollPos;
    /**
     * Direction of the last move in the expanded list: true after onDown, false after onClear or
     * onSelect. paintScrollBar uses it to decide which way to animate.
     */
    public boolean scrollUp;
    /**
     * Cursor position tested by hitTest and drawn as a small cross in "browser" mode.
     */
    public int cursorX;
    public int cursorY;
    /**
     * Object under the cursor during the current paint. onShow runs its action, and paintAll
     * clears it after a paint in which nothing was hit.
     */
    public AttributeTable collidedObject;
    /**
     * Reset at the start of paintAll and set by any successful hitTest during that paint.
     */
    public boolean collided;
    /**
     * True while a listing or form is being painted; paintImage then skips its own collision
     * handling because drawBlock handles hits for those rows.
     */
    public boolean inBlock;
    /**
     * Added to every starty, posy and curry value; loadElements resets it to 0.
     */
    public int yOffset;
    public boolean contentOverflows;
    /**
     * Guards the one-time run of the router's pendingFile actions at the end of the first full
     * paint.
     */
    public boolean firstPaintDone = false;
    public int elementCount = 0;

    /**
     * super() must set the size first, because computeScrollSteps reads width and height.
     */
    public PageCanvas(int left, int top, int width, int height) {
        super(left, top, width, height);
        this.initLayout();
    }

    private void initLayout() {
        // The session has to be assigned before loadElements, which reads session.getCurrent().
        this.session = CommandRouter.getInstance();
        this.computeScrollSteps();
        this.loadElements();
    }

    public final void onMenuClosed() {
    }

    /**
     * When the entry list is expanded, runs the chosen entry's actions and collapses the list. In
     * "browser" mode it runs the collided object's action. Otherwise it runs the current item's
     * label as an action script.
     */
    public final void onShow() {
        if (this.deck.expanded) {
            // The entry at deck.position carries a "value" naming a template; that template's
            // "actionobj" attribute holds the script to run.
            AttributeTable chosen = MarkupUtil.findTemplate(((AttributeTable) this.deck.entries.elementAt(this.deck.position)).getValue("value"));
            MarkupUtil.runActions(chosen.getValue("actionobj"));
            this.deck.expanded = false;
            // Collapsing resets position to 0 so the next expansion starts at the first entry.
            this.deck.position = 0;
            return;
        }
        if (this.deck.iconPath.equals("browser")) {
            if (this.collidedObject != null) {
                // listObjRefName is the list key that drawBlock stored on the container when its
                // row was hit; it binds "!{listitem" placeholders to that row's data.
                String refName = this.collidedObject.getValue("listObjRefName");
                String action = this.collidedObject.getValue("action");
                if (action != null && action.startsWith("!{listitem")) {
                    action = MarkupUtil.resolveBinding(action, refName);
                }
                System.out.println(new StringBuffer().append("Collision Action: ").append(action).toString());
                if (action != null) {
                    MarkupUtil.runActions(action);
                }
                return;
            }
        } else {
            String label = this.session.getCurrent().label;
            if (label != null) {
                MarkupUtil.runActions(label);
            }
        }
    }

    /**
     * Runs the current item's hint as actions, but only when it is non-null and non-empty.
     */
    public final void onHide() {
        String hint;
        if ((hint = this.session.getCurrent().hint) != null && !hint.equals("")) {
            MarkupUtil.runActions(hint);
        }
    }

    /**
     * If the entry list is expanded, it collapses it and resets position and direction. Otherwise
     * it asks AppController to show dialog 1 with code 21.
     */
    public final void onSelect() {
        if (this.deck.expanded) {
            this.deck.expanded = false;
            this.deck.position = 0;
            this.scrollUp = false;
        } else {
            AppController.getInstance().showDialog(1, "Keluar Tambahan ? ", "", 21);
        }
    }

    /**
     * In "browser" mode the key moves the canvas cursor through WidgetCommands. Otherwise it runs
     * the current item's imageUrl as an action script.
     */
    public final void onFire() {
        String action;
        if (this.deck.iconPath.equals("browser")) {
            WidgetCommands.scrollCanvasLeft();
        } else if ((action = this.session.getCurrent().imageUrl) != null) {
            MarkupUtil.runActions(action);
        }
    }

    /**
     * Same split as onFire: a cursor move in "browser" mode, otherwise the current item's url
     * actions.
     */
    public final void onUp() {
        String action;
        if (this.deck.iconPath.equals("browser")) {
            WidgetCommands.scrollCanvasRight();
        } else if ((action = this.session.getCurrent().url) != null) {
            MarkupUtil.runActions(action);
        }
    }

    /**
     * In the expanded list this moves the selection one row toward index 0 and stops there;
     * scrollUp makes paintScrollBar animate the bar upward. Outside the list it moves the cursor
     * or runs the footer actions.
     */
    public final void onDown() {
        String action;
        int position;
        if (this.deck.expanded) {
            if ((position = this.deck.position) > 0) {
                this.deck.position = position - 1;
                this.scrollUp = true;
            }
        } else if (this.deck.iconPath.equals("browser")) {
            WidgetCommands.scrollCanvasUp();
        } else if ((action = this.session.getCurrent().footer) != null) {
            MarkupUtil.runActions(action);
        }
    }

    /**
     * Mirror of onDown: moves the selection toward the last entry, stops at entries.size() - 1 and
     * animates downward. Outside the list it moves the cursor or runs the description actions.
     */
    public final void onClear() {
        String action;
        int position;
        if (this.deck.expanded) {
            if ((position = this.deck.position) < this.deck.entries.size() - 1) {
                this.deck.position = position + 1;
                this.scrollUp = false;
            }
        } else if (this.deck.iconPath.equals("browser")) {
            WidgetCommands.scrollCanvasDown();
        } else if ((action = this.session.getCurrent().description) != null) {
            MarkupUtil.runActions(action);
        }
    }

    /**
     * Marks the screen inactive before disposing the router, so the next paintIfDirty takes the
     * small-thumbnail path.
     */
    public final void onLeft() {
        this.active = false;
        CommandRouter.getInstance().dispose();
    }

    public final void onRight() {
    }

    /**
     * Grows the window to the full screen and centres it with the width and height in effect after
     * setSize.
     */
    public final void onMenuKey() {
        this.setSize(this.app.screenWidth, this.app.screenHeight);
        this.setPosition((this.app.screenWidth - this.width) / 2, (this.app.screenHeight - this.height) / 2);
    }

    /**
     * Shrinks the window to a 40x40 thumbnail at the app's current layout slot; scrollOffset and
     * pendingScroll carry the slot coordinates.
     */
    public final void onBack() {
        this.setSize(40, 40);
        this.scrollOffset = this.app.layoutX;
        this.pendingScroll = this.app.layoutY;
        this.setPosition(this.scrollOffset, this.pendingScroll);
    }

    /**
     * The superclass paints first. An active screen gets a full paintAll; an inactive one moves to
     * the app's layout slot, calls advanceLayout and draws its background image 8 pixels inside as
     * a 40x40 thumbnail.
     */
    public final void paintIfDirty(Graphics g) {
        super.paintIfDirty(g);
        if (this.isActive()) {
            this.paintAll(g);
            return;
        }
        this.scrollOffset = this.app.layoutX;
        this.pendingScroll = this.app.layoutY;
        this.setPosition(this.scrollOffset, this.pendingScroll);
        this.app.advanceLayout();
        this.setSize(40, 40);
        g.drawImage(this.background, this.left + 8, this.top + 8, Graphics.TOP | Graphics.LEFT);
    }

    // Scrolls the block's "curry" by one step when the row leaves its visible area.
    private int adjustCurry(AttributeTable block, int y, int rowHeight) {
        // The block region starts at starty + top + yOffset, or at top + yOffset without starty,
        // and is "height" tall, or the canvas height when that is absent.
        String startY = block.getValue("starty");
        int blockTop = this.top + this.yOffset;

        if (startY != null) {
            blockTop = Integer.parseInt(startY) + this.top + this.yOffset;
        }

        String heightValue = block.getValue("height");
        int blockHeight = this.height;

        if (heightValue != null) {
            blockHeight = Integer.parseInt(heightValue);
        }

        String curryValue = block.getValue("curry");
        // Without a stored curry the row's own y is the starting point, so the first adjustment is
        // relative to where the row was drawn.
        int curry = y;

        if (curryValue != null) {
            curry = Integer.parseInt(curryValue);
        }

        // Example: blockTop 20, blockHeight 100, padding 0, a row at y 110 with height 20 ends at
        // 130 > 120, so curry drops by scrollStep (4 for a height of 200). A row at y 10 < 20
        // raises curry by 4 instead.
        if (y + rowHeight > blockTop + blockHeight + this.padding) {
            curry -= this.scrollStep;
        } else if (y < blockTop + this.padding) {
            curry += this.scrollStep;
        }

        // Only the stored curry changes; the returned y is the input, so the row moves on the next
        // paint, one step per paint until it is back in view.
        block.setText("curry", String.valueOf(curry));
        return y;
    }

    /**
     * Same computation as adjustCurry; drawBlock calls this one for listing rows and adjustCurry
     * for form rows.
     */
    private int adjustCurryImage(AttributeTable block, int y, int rowHeight) {
        String startY = block.getValue("starty");
        int blockTop = this.top + this.yOffset;

        if (startY != null) {
            blockTop = Integer.parseInt(startY) + this.top + this.yOffset;
        }

        String heightValue = block.getValue("height");
        int blockHeight = this.height;

        if (heightValue != null) {
            blockHeight = Integer.parseInt(heightValue);
        }

        String curryValue = block.getValue("curry");
        int curry = y;

        if (curryValue != null) {
            curry = Integer.parseInt(curryValue);
        }

        if (y + rowHeight > blockTop + blockHeight + this.padding) {
            curry -= this.scrollStep;
        } else if (y < blockTop + this.padding) {
            curry += this.scrollStep;
        }

        block.setText("curry", String.valueOf(curry));
        return y;
    }

    /**
     * Paints a form element: it sizes the box, fills border and background, sets the content
     * rectangle, then lays out each field from the form's scroll position inside a clip. It
     * returns offset + contentHeight, so the element after the form begins a fixed height below it
     * however many fields it has.
     */
    private int paintForm(AttributeTable form, int offset, Graphics g) {
        int formHeight = 0;
        int x = this.left;
        int y = offset + this.top;
        String startY;

        // With starty the form is placed absolutely (relative to top, shifted by yOffset); without
        // it, it follows the previous element at offset.
        if ((startY = (String) form.values.get("starty")) != null) {
            y = Integer.parseInt(startY) + this.top + this.yOffset;
        }

        if (form.values.containsKey("height")) {
            formHeight = Integer.parseInt((String) form.values.get("height"));
        }

        // Clamps the form to the canvas bottom and writes the clamped height back. Example: canvas
        // height 200, form starting 150 below top, declared 80, becomes 50.
        if (formHeight > this.height - (y - this.top)) {
            formHeight = this.height - (y - this.top);
            form.values.put("height", String.valueOf(formHeight));
        }

        AttributeTable model;
        // The bound data model is looked up once by "ref" and cached under "refModel"; field
        // values are read from it by ref1 keys.
        if ((model = (AttributeTable) form.values.get("refModel")) == null) {
            model = MarkupUtil.findTemplate((String) form.values.get("ref"));
            form.values.put("refModel", model);
        }

        if (form.values.containsKey("bordercolor")) {
            String borderColor;
            int color;
            // A "#" colour is parsed once and stored without the "#", so later paints take the
            // plain parseInt(..., 16) branch.
            if ((borderColor = (String) form.values.get("bordercolor")).startsWith("#")) {
                color = MarkupUtil.parseHexColor(borderColor);
                form.values.put("bordercolor", borderColor.substring(1));
            } else {
                color = Integer.parseInt((String) form.values.get("bordercolor"), 16);
            }

            g.setColor(color);
            g.fillRect(x, y, this.width, formHeight);
            // The border is the full-box fill; padding 3 makes the background and fields sit
            // inside it, leaving a 3-pixel frame.
            this.padding = 3;
        }

        this.contentX = x + this.padding;
        this.contentY = y + this.padding;
        this.contentWidth = this.width - this.padding * 2;
        this.contentHeight = formHeight - this.padding * 2;
        if (form.values.containsKey("bgcolor")) {
            String bgColor;
            if ((bgColor = (String) form.values.get("bgcolor")).startsWith("#")) {
                int color = MarkupUtil.parseHexColor(bgColor);
                form.values.put("bgcolor", bgColor.substring(1));
                g.setColor(color);
            } else {
                g.setColor(Integer.parseInt((String) form.values.get("bgcolor"), 16));
            }

            g.fillRect(this.contentX, this.contentY, this.contentWidth, this.contentHeight);
        }

        String barColor;
        // Stores barcolor as bare hex so drawBlock can parse the form's fallback bar colour
        // directly.
        if ((barColor = (String) form.values.get("barcolor")) != null) {
            if (barColor.startsWith("#")) {
                barColor = barColor.substring(1);
                form.values.put("barcolor", barColor);
            }
            Integer.parseInt(barColor, 16);
        }

        // curry is the form's scroll position. Without it, fields start at contentY; adjustCurry
        // rewrites it when the selected field leaves the visible area.
        String curryValue = form.getValue("curry");
        int curry = this.contentY;
        if (curryValue != null) {
            curry = Integer.parseInt(curryValue) + this.yOffset;
        }

        int start = offset;
        int fieldY = curry;
        // The clip keeps scrolled fields from drawing outside the content rectangle.
        g.setClip(this.contentX, this.contentY, this.contentWidth, this.contentHeight);
        Vector formObjects;
        if ((formObjects = (Vector) form.values.get("formObjects")) != null) {
            int size = formObjects.size();

            for (int index = 0; index < size; index++) {
                AttributeTable field = (AttributeTable) formObjects.elementAt(index);
                field.values.get("ref1");
                // ref1 is derived once per field as its key into the model. ".user" gives "user";
                // a "${" reference gives the text after its first dot, trimmed.
                if (!field.values.containsKey("ref1") && field.values.containsKey("ref")) {
                    String ref;
                    if ((ref = (String) field.values.get("ref")).startsWith(".")) {
                        field.values.put("ref1", ref.substring(1));
                    } else if (ref.startsWith("${")) {
                        field.values.put("ref1", ref.substring(ref.indexOf(".") + 1).trim());
                    }
                }

                // Dispatch on the field's body; each painter returns the bottom of its row.
                // Unrecognised bodies draw nothing and only the gap is added.
                if (field.body.equals("input")) {
                    fieldY = this.paintInputField(index, fieldY, field, model, form, g, false);
                } else if (field.body.equals("secret")) {
                    fieldY = this.paintInputField(index, fieldY, field, model, form, g, true);
                } else if (field.body.equals("submit")) {
                    fieldY = this.paintSubmitButton(index, fieldY, field, form, g);
                } else if (field.body.equals("select")) {
                    fieldY = this.paintSelect(g, field, fieldY, index, model, form);
                } else if (field.body.equals("checkbox")) {
                    fieldY = this.paintCheckbox(g, field, fieldY, index, model, form);
                }

                // Each field's returned bottom plus gap becomes the next field's top.
                fieldY += this.gap;
            }
        }

        // Restores the clip to the whole canvas for the elements that follow.
        g.setClip(this.left, this.top, this.width, this.height);
        return start + this.contentHeight;
    }

    /**
     * Skips the item, returning y unchanged, when its condition fails for this list key. Text
     * bodies go to paintText, image bodies to paintImage, and any other body is ignored.
     */
    private int paintItem(AttributeTable item, String key, int y, Graphics g) {
        if (MarkupUtil.checkCondition(item, key)) {
            String type;
            if (!(type = item.body).equals("span") && !type.equals("maintext") && !type.equals("secondarytext")) {
                if (type.equals("img") || type.equals("image") || type.equals("icon")) {
                    y = this.paintImage(item, y, key, g);
                }
            } else {
                y = this.paintText(item, y, key, g);
            }
        }

        return y;
    }

    private int paintListing(AttributeTable listing, int offset, Graphics g) {
        // Setting deck.visible makes paintText rebuild its text from tokens instead of reusing
        // cached contentLines, so list-bound values stay current.
        this.deck.visible = true;
        String listName = (String) listing.values.get("list");
        int y = offset;
        String startY;
        if ((startY = (String) listing.values.get("starty")) != null) {
            // A starty value places the listing at starty + yOffset; without it the listing
            // follows the previous element.
            y = Integer.parseInt(startY) + this.yOffset;
        }

        int listHeight = 0;
        String heightValue;
        if ((heightValue = (String) listing.values.get("height")) != null) {
            listHeight = Integer.parseInt(heightValue);
        }

        // Same clamp as in paintForm: the listing may not extend past the canvas bottom, and the
        // clamped height is stored.
        if (listHeight > this.height - (y - this.top)) {
            listHeight = this.height - (y - this.top);
            listing.values.put("height", String.valueOf(listHeight));
        }

        Vector items;
        Vector fetched;
        // Keys are fetched when nothing is cached or the session flags pendingUpdate. The flag is
        // cleared only after a successful fetch; a null fetch keeps the previous vector.
        if (((items = (Vector) listing.values.get("contentDiv")) == null || this.session.pendingUpdate) && (fetched = MarkupUtil.getListItems(listName)) != null) {
            items = fetched;
            listing.values.put("contentDiv", items);
            this.session.pendingUpdate = false;
        }

        String listStyle;
        if ((listStyle = (String) listing.values.get("list-style")) == null) {
            listStyle = "freestyle";
        }

        // Example: listing height 100 with padding 3 gives innerHeight 94, which is what the
        // listing adds to the running y.
        int innerHeight = listHeight - this.padding * 2;
        String curryValue = listing.getValue("curry");
        int curry = y;
        if (curryValue != null) {
            curry = Integer.parseInt(curryValue) + this.yOffset;
        }

        int start = offset;
        int itemY = curry;
        int size = items.size();

        // Every list key is painted in the chosen style with itemY threaded through, so each row
        // starts where the previous one ended. An unknown style paints nothing.
        for (int index = 0; index < size; index++) {
            String itemKey = (String) items.elementAt(index);
            if (listStyle.equals("doublelargestyle")) {
                itemY = this.paintListItemDouble(listing, itemKey, itemY, index, g);
            } else if (listStyle.equals("singlelargestyle")) {
                itemY = this.paintListItemIcon(listing, itemKey, itemY, index, g);
            } else if (listStyle.equals("doublestyle")) {
                itemY = this.paintListItemSecondary(listing, itemKey, itemY, index, g);
            } else if (listStyle.equals("freestyle")) {
                itemY = this.paintListItems(listing, itemKey, itemY, g);
            }
        }

        g.setClip(this.left, this.top, this.width, this.height);
        // Returns start + innerHeight rather than the last row's bottom, so rows scrolled past the
        // listing do not push later elements down.
        return start + innerHeight;
    }

    /**
     * freestyle: paints every template in listObjects for one key in sequence, each starting at
     * the bottom returned by the previous one.
     */
    private int paintListItems(AttributeTable listing, String key, int y, Graphics g) {
        Vector objects = (Vector) listing.values.get("listObjects");
        int size = objects.size();

        for (int index = 0; index < size; index++) {
            y = this.paintItem((AttributeTable) objects.elementAt(index), key, y, g);
        }

        return y;
    }

    /**
     * singlelargestyle: uses the last maintext and icon templates found. The row is the icon's
     * height, raised to at least two font lines plus 2; without an icon height the row height
     * stays 0.
     */
    private int paintListItemIcon(AttributeTable listing, String key, int y, int index, Graphics g) {
        Vector objects = (Vector) listing.values.get("listObjects");
        int size = objects.size();
        AttributeTable mainText = null;
        AttributeTable icon = null;

        for (int i = 0; i < size; i++) {
            AttributeTable item = (AttributeTable) objects.elementAt(i);
            if (item.body.equals("maintext")) {
                mainText = item;
            } else if (item.body.equals("icon")) {
                icon = item;
            }
        }

        // Example: a font height of 12 gives minHeight 26, so a 20-pixel icon yields a 26-pixel
        // row.
        int minHeight = g.getFont().getHeight() * 2 + 2;
        String heightValue = icon.getValue("height");
        int rowHeight = 0;
        if (heightValue != null && (rowHeight = Integer.parseInt(heightValue)) < minHeight) {
            rowHeight = minHeight;
        }

        this.drawBlock(listing, listing, key, index, this.left, y, this.width, rowHeight, g, false);
        int iconBottom = this.paintItem(icon, key, y, g);
        int iconWidth = Integer.parseInt(icon.getValue("width"));
        int iconHeight = Integer.parseInt(icon.getValue("height"));
        // Offsets the text from the row top by half the difference. A 40-pixel icon with minHeight
        // 26 puts the text 7 pixels below y.
        int mainY = (iconHeight - minHeight) / 2 + y;
        // Text is placed just right of the icon, 2 pixels past its width.
        mainText.setText("posx", String.valueOf(iconWidth + 2));
        mainText.setText("posy", String.valueOf(mainY));
        int textBottom = this.paintItem(mainText, key, y, g);

        // The row ends at whichever of the icon and the text reaches lower.
        return iconBottom > textBottom ? iconBottom : textBottom;
    }

    /**
     * doublestyle: a two-line row with main text at x 2 and secondary text at x 4, starting 2
     * pixels below the bottom paintItem returned for the main text.
     */
    private int paintListItemSecondary(AttributeTable listing, String key, int y, int index, Graphics g) {
        Vector objects = (Vector) listing.values.get("listObjects");
        int size = objects.size();
        AttributeTable mainText = null;
        AttributeTable secondaryText = null;

        for (int i = 0; i < size; i++) {
            AttributeTable item = (AttributeTable) objects.elementAt(i);
            if (item.body.equals("maintext")) {
                mainText = item;
            } else if (item.body.equals("secondarytext")) {
                secondaryText = item;
            }
        }

        int rowHeight = g.getFont().getHeight() * 2 + 2;
        this.drawBlock(listing, listing, key, index, this.left, y, this.width, rowHeight, g, false);
        mainText.setText("posx", String.valueOf(2));
        int secondaryY = this.paintItem(mainText, key, y, g) + 2;
        secondaryText.setText("posx", String.valueOf(4));
        secondaryText.setText("posy", String.valueOf(secondaryY));
        return this.paintItem(secondaryText, key, y, g);
    }

    /**
     * doublelargestyle: an icon at the left with bold main text and italic secondary text to its
     * right, both offset by left.
     */
    private int paintListItemDouble(AttributeTable listing, String key, int y, int index, Graphics g) {
        Vector objects = (Vector) listing.values.get("listObjects");
        int size = objects.size();
        AttributeTable mainText = null;
        AttributeTable secondaryText = null;
        AttributeTable icon = null;

        for (int i = 0; i < size; i++) {
            AttributeTable item = (AttributeTable) objects.elementAt(i);
            if (item.body.equals("maintext")) {
                mainText = item;
            } else if (item.body.equals("secondarytext")) {
                secondaryText = item;
            } else if (item.body.equals("icon")) {
                icon = item;
            }
        }

        String heightValue = (String) icon.values.get("height");
        int minHeight = g.getFont().getHeight() * 2 + 2;
        int rowHeight = 0;

        if (heightValue != null) {
            if ((rowHeight = Integer.parseInt(heightValue)) < minHeight) {
                rowHeight = minHeight;
            }
        } else {
            // Without an icon height, both icon dimensions default to 20 and the row height stays
            // 0. The parses below then read these defaults.
            icon.setText("width", "20");
            icon.setText("height", "20");
        }

        drawBlock(listing, listing, key, index, this.left, y, this.width, rowHeight, g, false);

        int iconBottom = paintItem(icon, key, y, g);
        int iconWidth = Integer.parseInt(icon.getValue("width"));
        int iconHeight = Integer.parseInt(icon.getValue("height"));
        // Example: icon height 40 and minHeight 26 put the main text 7 pixels below y.
        int mainY = (iconHeight - minHeight) / 2 + y;

        mainText.setText("posx", String.valueOf(iconWidth + 2 + this.left));
        mainText.setText("posy", String.valueOf(mainY));

        // paintText measures wrapping and line height with the font set here, then switches to the
        // font of its own style for drawing.
        g.setFont(Theme.smallBoldFont);
        paintItem(mainText, key, y, g);
        // secondaryY uses the font that paintText left on g, one line plus 2 below mainY.
        int secondaryY = mainY + g.getFont().getHeight() + 2;

        secondaryText.setText("posx", String.valueOf(iconWidth + 4 + this.left));
        secondaryText.setText("posy", String.valueOf(secondaryY));

        g.setFont(Theme.smallItalicFont);
        int secondaryBottom = paintItem(secondaryText, key, y, g);

        // The row bottom is the larger of the icon bottom and the secondary text bottom; the main
        // text's bottom is not considered.
        return iconBottom > secondaryBottom ? iconBottom : secondaryBottom;
    }

    /**
     * Draws a text item: it resolves position, builds the string from tokens, wraps it when a
     * width is set, fills and outlines the box, draws the lines and handles cursor collision. It
     * returns the y where the next item starts.
     */
    private int paintText(AttributeTable item, int offset, String key, Graphics g) {
        int y = offset;
        String posX;
        int x;
        // posx and posy go through resolveValue, so they may be "${...}" references as well as
        // numbers. posy is absolute, shifted by yOffset.
        if ((posX = MarkupUtil.resolveValue((String) item.values.get("posx"), true)) != null) {
            x = Integer.parseInt(posX);
        } else {
            x = 0;
        }

        String posY;
        if ((posY = MarkupUtil.resolveValue((String) item.values.get("posy"), true)) != null) {
            y = Integer.parseInt(posY) + this.yOffset;
        }

        int color = 0;
        if (item.values.containsKey("color")) {
            // color is bare hex; prepareElement has already stripped a leading "#" from values
            // longer than six characters.
            color = Integer.parseInt((String) item.values.get("color"), 16);
        }

        String widthValue = item.getValue("width");
        int textWidth = 0;
        if (widthValue != null) {
            textWidth = Integer.parseInt(widthValue);
        }

        Vector lines = (Vector) item.values.get("contentLines");
        // Items without a height are seeded with one font line so layout code reading "height" has
        // a value before the first measure.
        if (!item.values.containsKey("height")) {
            item.values.put("height", String.valueOf(g.getFont().getHeight()));
        }

        // Lines are rebuilt when nothing is cached or a listing forced a refresh. Without a width
        // the single line is never cached, so it is rebuilt on every paint.
        if (lines == null || this.deck.visible) {
            String value = (String) item.values.get("value");
            Vector tokens;
            if ((tokens = (Vector) item.values.get("contentDiv")) == null) {
                tokens = MarkupUtil.splitTokens(value, false);
                item.values.put("contentDiv", tokens);
            }

            StringBuffer buffer = new StringBuffer();
            int tokenCount = tokens.size();
            for (int index = 0; index < tokenCount; index++) {
                String token;
                // Tokens starting with "${" are resolved values and "!{listitem" tokens are bound
                // to the current list key; other tokens are literal text.
                if ((token = (String) tokens.elementAt(index)).startsWith("${")) {
                    token = MarkupUtil.resolveValue(token, true);
                } else if (token.startsWith("!{listitem")) {
                    token = MarkupUtil.resolveBinding(token, key);
                }

                buffer.append(token);
            }

            String text = buffer.toString();
            if (widthValue != null) {
                System.out.println("Creating VecLines ...");
                // Wrapping to the declared width caches the lines in contentLines so later paints
                // can skip this step.
                lines = ImageUtil.wrapText(text, g.getFont(), textWidth, textWidth);
                item.values.put("contentLines", lines);
            } else {
                lines = new Vector();
                lines.addElement(text);
            }
        }

        String border = item.getValue("border");
        String bgColor = item.getValue("bgcolor");
        String align = item.getValue("align");
        String valign = item.getValue("valign");
        int lineCount = lines.size();
        int lineHeight = g.getFont().getHeight();
        // Example: three wrapped lines with a font height of 12 give a 36-pixel box.
        int textHeight = lineCount * lineHeight;
        int boxX = x;
        int boxY = y;
        // The box is aligned by the declared textWidth, while each line below is aligned by its
        // own measured width.
        if (align != null) {
            if (align.equals("left")) {
                boxX = this.left;
            } else if (align.equals("center")) {
                // Example: canvas width 176 and textWidth 100 centre the box at left + 38.
                boxX = this.left + (this.width - textWidth) / 2;
            } else if (align.equals("right")) {
                boxX = this.left + (this.width - textWidth);
            }
        }

        if (valign != null) {
            if (valign.equals("top")) {
                boxY = this.top;
            } else if (valign.equals("middle")) {
                boxY = this.top + (this.height - textHeight) / 2;
            } else if (valign.equals("bottom")) {
                boxY = this.top + (this.height - textHeight);
            }
        }

        // The background is drawn 1 pixel larger than the text box on every side, before the text
        // so it sits underneath.
        if (bgColor != null && bgColor.startsWith("#")) {
            if (bgColor.length() > 6) {
                bgColor = bgColor.substring(1);
                item.setText("bgColor", bgColor);
            }

            g.setColor(Integer.parseInt(bgColor, 16));
            g.fillRect(boxX - 1, boxY - 1, textWidth + 2, textHeight + 2);
        }

        if (border != null && border.startsWith("#")) {
            if (border.length() > 6) {
                border = border.substring(1);
                item.setText("borderColor", border);
            }

            g.setColor(Integer.parseInt(border, 16));
            g.drawRect(boxX - 1, boxY - 1, textWidth + 2, textHeight + 2);
        }

        String style;
        if ((style = item.getValue("style")) != null) {
            if ("bold".equals(style)) {
                g.setFont(Theme.mediumBoldFont);
            } else if ("italic".equals(style)) {
                g.setFont(Theme.smallItalicFont);
            } else {
                g.setFont(Theme.monospaceFont);
            }
        } else {
            g.setFont(Theme.monospaceFont);
        }

        for (int index = 0; index < lineCount; index++) {
            String line = (String) lines.elementAt(index);
            int lineWidth = g.getFont().stringWidth(line);
            // With no declared width, the first line's width becomes textWidth and sizes the
            // interaction outline below.
            if (textWidth == 0) {
                textWidth = lineWidth;
            }

            if (align != null) {
                if (align.equals("left")) {
                    x = this.left;
                } else if (align.equals("center")) {
                    x = this.left + (this.width - lineWidth) / 2;
                } else if (align.equals("right")) {
                    x = this.left + (this.width - lineWidth);
                }
            }

            // A valign value fixes y for every line, independent of posy and the running offset.
            if (valign != null) {
                if (valign.equals("top")) {
                    y = this.top;
                } else if (valign.equals("middle")) {
                    y = this.top + (this.height - g.getFont().getHeight()) / 2;
                } else if (valign.equals("bottom")) {
                    y = this.top + (this.height - g.getFont().getHeight());
                }
            }

            g.setColor(color);
            g.drawString(line, x, y, Graphics.TOP | Graphics.LEFT);
            y += lineHeight;
        }

        if (widthValue != null) {
            item.setText("width", String.valueOf(textWidth));
        }

        // The measured height (lines × line height) is stored so later layout reads the real size.
        item.setText("height", String.valueOf(textHeight));
        String onCollision = item.getValue("oncollision");
        String onDeparture = item.getValue("ondeparture");
        // Only items with action, oncollision or ondeparture get the outline and hit test.
        // onCollision runs when the cursor enters and no object is collided yet; onDeparture runs
        // on the paint after the cursor leaves, while this item is still collidedObject.
        if (item.getValue("action") != null || onCollision != null || onDeparture != null) {
            g.setColor(13421772);
            g.drawRect(boxX - 1, boxY - 1, textWidth + 2, textHeight + 2);
            if (this.hitTest(boxX, boxY, textWidth, textHeight)) {
                if (onCollision != null && this.collidedObject == null) {
                    MarkupUtil.runActions(onCollision);
                }

                g.setColor(255);
                g.drawRect(boxX - 1, boxY - 1, textWidth + 2, textHeight + 2);
                this.collidedObject = item;
            } else if (onDeparture != null && this.collidedObject == item) {
                MarkupUtil.runActions(onDeparture);
            }
        }

        String glue;
        // glue "y" leaves offset unchanged so the next item starts on the same row. Otherwise the
        // next y is the end of the drawn lines (with posy) or offset + textHeight, plus spacing.
        // Example: offset 50, two 12-pixel lines and spacing 4 give 78.
        if ((glue = item.getValue("glue")) == null || !glue.equals("y")) {
            if (posY != null) {
                offset = y;
            } else {
                offset += textHeight;
            }

            String spacing;
            if ((spacing = item.getValue("spacing")) != null) {
                offset += Integer.parseInt(spacing);
            }
        }

        return offset;
    }

    /**
     * Draws an image item at posx/posy, or at its alignment. It advances offset by the taller of
     * the real and declared heights and handles cursor collision outside listings and forms.
     */
    private int paintImage(AttributeTable item, int offset, String key, Graphics g) {
        int x = 0;
        int y = offset;
        String initialPosX;
        if (item.errorCode == -5000 && (initialPosX = (String) item.values.get("posx")) != null) {
            x = Integer.parseInt(initialPosX);
        }

        String posX;
        if ((posX = (String) item.values.get("posx")) != null) {
            x = Integer.parseInt(posX);
        }

        String posY;
        if ((posY = (String) item.values.get("posy")) != null) {
            y = Integer.parseInt(posY) + this.yOffset;
        }

        boolean fromListItem = false;
        String source;
        // "value" takes precedence over "src". A "${" source is resolved, and a "!{listitem"
        // source is bound to the list key and marked as list-bound.
        if ((source = (String) item.values.get("value")) == null) {
            source = (String) item.values.get("src");
        }

        if (source.startsWith("${")) {
            source = MarkupUtil.resolveValue(source, true);
        } else if (source.startsWith("!{listitem")) {
            fromListItem = true;
            source = MarkupUtil.resolveBinding(source, key);
        }

        Image image;
        // If loadImage yields nothing, nothing is drawn and offset only gains spacing.
        if ((image = this.loadImage(source)) != null) {
            // posx is relative to the canvas left edge; a left, center or right align value
            // replaces it.
            int imageX = x + this.left;
            String align = item.getValue("align");
            String valign = item.getValue("valign");
            if (align != null) {
                if (align.equals("left")) {
                    imageX = this.left;
                } else if (align.equals("center")) {
                    imageX = this.left + (this.width - image.getWidth()) / 2;
                } else if (align.equals("right")) {
                    imageX = this.left + (this.width - image.getWidth());
                }
            }

            if (valign != null) {
                if (valign.equals("top")) {
                    y = this.top;
                } else if (valign.equals("middle")) {
                    y = this.top + (this.height - image.getHeight()) / 2;
                } else if (valign.equals("bottom")) {
                    y = this.top + (this.height - image.getHeight());
                }
            }

            g.drawImage(image, imageX, y, Graphics.TOP | Graphics.LEFT);
            String widthValue = item.getValue("width");
            String heightValue = item.getValue("height");
            int declaredWidth = 0;
            int declaredHeight = 0;
            if (widthValue != null) {
                declaredWidth = Integer.parseInt(widthValue);
            }

            if (heightValue != null) {
                declaredHeight = Integer.parseInt(heightValue);
            }

            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();
            // Stored width and height are replaced by the real image size, except for a list-bound
            // image that fits inside its declared box. A 16x16 list image in a declared 20x20 box
            // keeps 20x20, so rows stay uniform.
            if (!fromListItem || imageWidth > declaredWidth || imageHeight > declaredHeight) {
                item.setText("height", String.valueOf(imageHeight));
                item.setText("width", String.valueOf(imageWidth));
            }

            // Example: a 16-pixel image with a declared height of 20 advances offset by 20.
            offset += imageHeight > declaredHeight ? imageHeight : declaredHeight;
            if (!this.inBlock) {
                String onCollision = item.getValue("oncollision");
                String onDeparture = item.getValue("ondeparture");
                if (item.getValue("action") != null || onCollision != null || onDeparture != null) {
                    if (this.hitTest(imageX, y, imageWidth, imageHeight)) {
                        g.setColor(13421772);
                        g.drawRect(imageX - 1, y - 1, imageWidth + 2, imageHeight + 2);
                        if (onCollision != null && this.collidedObject == null) {
                            MarkupUtil.runActions(onCollision);
                        }

                        g.setColor(255);
                        g.drawRect(imageX - 1, y - 1, imageWidth + 2, imageHeight + 2);
                        this.collidedObject = item;
                    } else if (onDeparture != null && this.collidedObject == item) {
                        MarkupUtil.runActions(onDeparture);
                    }
                }
            }
        }

        String glue;
        String spacing;
        // Unlike paintText, glue here only suppresses spacing; the height advance above still
        // applies.
        if (((glue = item.getValue("glue")) == null || !glue.equals("y")) && (spacing = item.getValue("spacing")) != null) {
            offset += Integer.parseInt(spacing);
        }

        return offset;
    }

    /**
     * An input row is two bold-font lines tall: the label on the first, then a filled, outlined
     * entry box showing the model value stored under ref1.
     */
    private int paintInputField(int index, int y, AttributeTable field, AttributeTable model, AttributeTable form, Graphics g, boolean masked) {
        int fieldHeight = Theme.mediumBoldFont.getHeight() * 2;
        int fieldX = this.contentX + this.gap;
        int fieldWidth = this.contentWidth - this.gap * 2;
        // drawBlock paints the row background and, in "browser" mode, makes this field the
        // selection when the cursor is inside it.
        this.drawBlock(field, form, "", index, fieldX, y, fieldWidth, fieldHeight, g, true);
        String ref = (String) field.values.get("ref1");
        String label = (String) field.values.get("value");
        int textX = fieldX + this.gap + 2;
        g.setFont(Theme.monospaceFont);
        g.setColor(0);
        g.drawString(label, textX, y, Graphics.TOP | Graphics.LEFT);
        int boxY = y + g.getFont().getHeight();
        g.setColor(16777215);
        g.fillRect(textX, boxY, fieldWidth - this.gap * 2 - 4, g.getFont().getHeight() + this.gap);
        g.setColor(0);
        g.drawRect(textX + 1, boxY + 1, fieldWidth - this.gap * 2 - 6, g.getFont().getHeight() + this.gap - 2);
        String input;
        // A missing model value is shown as an empty box.
        if ((input = (String) model.values.get(ref)) == null) {
            input = "";
        }

        // Masked fields draw one "*" per character of the value, so only its length is visible.
        if (masked) {
            int length = input.length();
            String stars = "";

            for (int i = 0; i < length; i++) {
                stars = new StringBuffer().append(stars).append("*").toString();
            }

            g.drawString(stars, textX + 4, boxY, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString(input, textX + 4, boxY, Graphics.TOP | Graphics.LEFT);
        }

        return y + fieldHeight;
    }

    /**
     * The button row is one bold line plus 10 pixels tall, with the label centred on a filled
     * plate.
     */
    private int paintSubmitButton(int index, int y, AttributeTable field, AttributeTable form, Graphics g) {
        int buttonHeight = Theme.mediumBoldFont.getHeight() + 10;
        int buttonX = this.contentX + this.gap;
        this.drawBlock(field, form, "", index, buttonX, y, this.contentWidth - this.gap * 2, buttonHeight, g, true);
        g.setFont(Theme.mediumPlainFont);
        String label = (String) field.values.get("value");
        int labelWidth = g.getFont().stringWidth(label);
        // Example: contentWidth 170 and a 50-pixel label put the label at buttonX + 60.
        int labelX = buttonX + (this.contentWidth - labelWidth) / 2;
        g.setColor(13421772);
        g.fillRect(labelX - this.gap, y + this.gap, labelWidth + this.gap, buttonHeight - this.gap * 2);
        g.setColor(0);
        g.drawString(label, labelX, y + this.gap * 2, Graphics.TOP | Graphics.LEFT);
        return y + buttonHeight;
    }

    /**
     * The box is ticked when the model value under ref1 equals "true"; any other value or a
     * missing one leaves it empty.
     */
    private int paintCheckbox(Graphics g, AttributeTable field, int y, int index, AttributeTable model, AttributeTable form) {
        boolean checked = false;
        int rowHeight = Theme.mediumBoldFont.getHeight() + 10;
        int boxX = this.contentX + this.gap;
        int rowWidth = this.contentWidth - this.gap * 2;
        String state;
        if ((state = model.getValue((String) field.values.get("ref1"))) != null && state.equals("true")) {
            checked = true;
        }

        MarkupUtil.applyClassAttributes(field);
        int fontHeight = g.getFont().getHeight();
        // Vertical offset of the box inside the row. Row height 24 and font height 12 give (24 - 5
        // - 12) / 2 = 3.
        int boxTop = (rowHeight - 5 - fontHeight) / 2;
        this.drawBlock(field, form, "", index, boxX, y, rowWidth, rowHeight, g, true);
        g.setColor(MarkupUtil.parseHexColor("#000000"));
        // Two nested rectangles form a 2-pixel frame around a square one font line wide.
        g.drawRect(boxX + 4, boxTop + y + 2, fontHeight, fontHeight);
        g.drawRect(boxX + 3, boxTop + y + 1, fontHeight + 2, fontHeight + 2);
        if (checked) {
            g.setColor(MarkupUtil.parseHexColor("#ffff00"));
            // The tick is two line segments meeting at the bottom of the box, the first starting
            // at its left middle.
            g.drawLine(boxX + 4, boxTop + y + 2 + fontHeight / 2, boxX + 4 + fontHeight / 2, boxTop + y + 2 + fontHeight);
            g.drawLine(boxX + 4 + fontHeight / 2, boxTop + y + 2 + fontHeight, boxX + 4 + fontHeight, boxTop + y + 2);
        }

        // The label is drawn by paintText just right of the box; the null key means no list
        // binding.
        field.setText("posx", String.valueOf(boxX + fontHeight + 4 + 4));
        this.paintText(field, y + 2, null, g);
        return y + rowHeight;
    }

    /**
     * Shows the field's label, then a single-line box holding the label of the option template
     * named by the model value under ref1, with a square marker at the right end.
     */
    private int paintSelect(Graphics g, AttributeTable field, int y, int index, AttributeTable model, AttributeTable form) {
        int selectX = this.contentX + this.gap;
        int selectWidth = this.contentWidth - this.gap * 2;
        String selectedRef = model.getValue((String) field.values.get("ref1"));
        String selectedLabel = "";
        AttributeTable option;
        if (selectedRef != null && (option = MarkupUtil.findTemplate(selectedRef)) != null) {
            selectedLabel = option.getValue("label");
        }

        // An option template without a "label" leaves the displayed text empty.
        if (selectedLabel == null) {
            selectedLabel = "";
        }

        MarkupUtil.applyClassAttributes(field);
        int fontHeight = Theme.mediumBoldFont.getHeight();
        int boxHeight = fontHeight + 6;
        // The row block covers the label line plus the box. A font height of 14 gives 20 + 14 + 10
        // = 44 pixels.
        this.drawBlock(field, form, "", index, selectX, y, selectWidth, boxHeight + fontHeight + 10, g, true);
        field.setText("posx", String.valueOf(selectX + 5));
        // The box starts 2 pixels below where paintText ended the label.
        int boxY = this.paintText(field, y, null, g) + 2;
        g.setColor(MarkupUtil.parseHexColor("#ffffff"));
        g.fillRect(selectX + 5, boxY, selectWidth - 10, boxHeight);
        g.setColor(MarkupUtil.parseHexColor("#000000"));
        g.drawRect(selectX + 5, boxY, selectWidth - 10, boxHeight);
        g.setColor(MarkupUtil.parseHexColor("#000000"));
        g.fillRect(selectX + selectWidth - 5 - boxHeight, boxY, boxHeight, boxHeight);
        g.setColor(MarkupUtil.parseHexColor("#ffffff"));
        g.fillRect(selectX + selectWidth - 5 - boxHeight + boxHeight / 4, boxY + boxHeight / 4, boxHeight / 2, boxHeight / 2);
        g.setColor(MarkupUtil.parseHexColor("#000000"));
        g.drawRect(selectX + selectWidth + 5, boxY, this.width - 10, boxHeight);
        g.drawString(selectedLabel, selectX + 10, boxY + (boxHeight - fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
        // The next field starts 4 pixels below the box, so the gap added by paintForm comes on top
        // of this.
        return boxY + boxHeight + 4;
    }

    /**
     * Resets scrolling, picks the background from the current item's subtitle, then prepares each
     * child and every template in its listObjects and formObjects so images are cached before the
     * first paint.
     */
    public final void loadElements() {
        this.yOffset = 0;
        this.backgroundUrl = this.session.getCurrent().subtitle;
        if (this.backgroundUrl != null) {
            String resolved;
            // A resolved subtitle starting with "#" is a background colour; any other value is an
            // image path under widgets/<router title>/.
            if ((resolved = MarkupUtil.resolveValue(this.backgroundUrl, true)).startsWith("#")) {
                this.backgroundColor = MarkupUtil.parseHexColor(resolved);
            } else {
                this.backgroundImage = ImageStore.getInstance().getImage(new StringBuffer().append("widgets/").append(CommandRouter.getInstance().title).append("/").append(resolved).toString());
            }
        }

        this.elements = this.session.getCurrent().children;
        this.elementCount = this.elements.size();

        for (int index = 0; index < this.elementCount; index++) {
            AttributeTable element = (AttributeTable) this.elements.elementAt(index);
            // Class attributes are applied to top-level elements here; list and form templates get
            // them in drawBlock, paintCheckbox or paintSelect.
            MarkupUtil.applyClassAttributes(element);
            this.prepareElement(element);
            Vector listObjects;
            if ((listObjects = (Vector) element.values.get("listObjects")) != null) {
                int size = listObjects.size();

                for (int i = 0; i < size; i++) {
                    this.prepareElement((AttributeTable) listObjects.elementAt(i));
                }
            }

            Vector formObjects;
            if ((formObjects = (Vector) element.values.get("formObjects")) != null) {
                int size = formObjects.size();

                for (int i = 0; i < size; i++) {
                    this.prepareElement((AttributeTable) formObjects.elementAt(i));
                }
            }
        }
    }

    // True when the cursor lies strictly inside the rectangle; marks the frame as collided.
    private boolean hitTest(int x, int y, int w, int h) {
        boolean hit = false;
        // The bounds are strict, so a cursor on an edge misses. With x 10 and w 20 only cursorX 11
        // to 29 hits.
        if (x < this.cursorX && x + w > this.cursorX && y < this.cursorY && y + h > this.cursorY) {
            hit = true;
            // collided stays set for the rest of the paint, which keeps paintAll from clearing
            // collidedObject.
            this.collided = true;
        }

        return hit;
    }

    // Paints a row background, highlighting it when it is the selected or hovered row.
    private void drawBlock(AttributeTable block, AttributeTable container, String key, int index, int x, int y, int w, int h, Graphics g, boolean isForm) {
        ListItem current = this.session.getCurrent();
        // Outside "browser" mode the selected index is remembered on the current item: width for
        // form fields, height for list rows.
        int selectedIndex = current.width;
        if (!isForm) {
            selectedIndex = current.height;
        }

        // Class styling runs once per block, marked by "hasStyled", so it is not reapplied on
        // every paint.
        if (!block.values.containsKey("hasStyled")) {
            MarkupUtil.applyClassAttributesIfSet(block);
            block.values.put("hasStyled", "true");
        }

        boolean selected = false;
        if (this.deck.iconPath.equals("browser")) {
            // In "browser" mode the row is selected when the cursor is inside its inset area. Its
            // index is stored as the remembered selection, and the container becomes
            // collidedObject with this row's list key so onShow can bind the action.
            if (selected = this.hitTest(x + this.gap, y + this.gap, w - this.gap * 2, h - this.gap * 2)) {
                if (isForm) {
                    current.width = index;
                } else {
                    current.height = index;
                }

                this.collidedObject = container;
                this.collidedObject.setText("listObjRefName", key);
            }
        } else if (selectedIndex == index) {
            selected = true;
        }

        // The border fills the whole row; the inset fill at the end covers all but a gap-wide
        // frame.
        if (block.values.containsKey("bordercolor")) {
            String borderColor;
            int color;
            if ((borderColor = (String) block.values.get("bordercolor")).startsWith("#")) {
                color = MarkupUtil.parseHexColor(borderColor);
                block.values.put("bordercolor", borderColor.substring(1));
            } else {
                color = Integer.parseInt(borderColor, 16);
            }

            g.setColor(color);
            g.fillRect(x, y, w, h);
        }

        // A selected row uses the block's barcolor, falling back to the container's, and scrolls
        // the container's curry so the row moves back into view.
        if (selected) {
            String barColor;
            if ((barColor = (String) block.values.get("barcolor")) == null) {
                barColor = (String) container.values.get("barcolor");
            }

            if (barColor != null) {
                int color;
                if (barColor.startsWith("#")) {
                    color = MarkupUtil.parseHexColor(barColor);
                    block.values.put("barcolor", barColor.substring(1));
                } else {
                    color = Integer.parseInt(barColor, 16);
                }

                g.setColor(color);
            }

            // Curry adjustment only happens while the window is not closed; the returned y equals
            // the input.
            if (!this.closed) {
                if (isForm) {
                    y = this.adjustCurry(container, y, h);
                } else {
                    y = this.adjustCurryImage(container, y, h);
                }
            }
        } else if (block.values.containsKey("bgcolor")) {
            String bgColor;
            int color;
            if ((bgColor = (String) block.values.get("bgcolor")).startsWith("#")) {
                color = MarkupUtil.parseHexColor(bgColor);
                block.values.put("bgcolor", bgColor.substring(1));
            } else {
                color = Integer.parseInt(bgColor, 16);
            }

            g.setColor(color);
        }

        // Inset fill: a 170-pixel row with gap 2 gets a 166-pixel bar.
        g.fillRect(x + this.gap, y + this.gap, w - this.gap * 2, h - this.gap * 2);
    }

    private void paintAll(Graphics g) {
        // Cleared first so that hits during this paint decide whether collidedObject survives.
        this.collided = false;
        g.setClip(this.left, this.top, this.width, this.height);
        g.setColor(16777215);
        g.fillRect(this.left, this.top, this.width, this.height);
        this.deck = this.session.getCurrent();
        // Captured before listings set deck.visible, so the flag is cleared at the end only if it
        // was already set when this paint began.
        boolean refreshing = this.deck.visible;
        // The canvas is filled with a fixed colour first, then the background image or colour is
        // drawn over it.
        if (this.backgroundImage != null) {
            g.drawImage(this.backgroundImage, this.left, this.top, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(this.backgroundColor);
            g.fillRect(this.left, this.top, this.width, this.height);
        }

        // Each element returns the y where the next one starts, beginning at yOffset.
        int y = this.yOffset;

        for (int index = 0; index < this.elementCount; index++) {
            this.inBlock = false;
            AttributeTable element = (AttributeTable) this.elements.elementAt(index);
            // applyBounce runs on every element before its condition is checked, including
            // elements that end up hidden.
            MarkupUtil.applyBounce(element, this.width, this.height);
            if (MarkupUtil.checkCondition(element, null)) {
                String type;
                if ((type = element.body).equals("span")) {
                    g.setFont(Theme.monospaceFont);
                    y = this.paintText(element, y, "", g);
                } else if (!type.equals("img") && !type.equals("image")) {
                    if (type.equals("listing")) {
                        this.inBlock = true;
                        y = this.paintListing(element, y, g);
                    } else if (type.equals("form")) {
                        this.inBlock = true;
                        y = this.paintForm(element, y, g);
                    }
                } else {
                    y = this.paintImage(element, y, null, g);
                }
            }
        }

        // Overflow is judged from the final running y against the canvas height.
        if (y > this.height) {
            this.contentOverflows = true;
        } else {
            this.contentOverflows = false;
        }

        // The cursor cross is a 6x2 and a 2x6 bar drawn over the content.
        if (this.deck.iconPath.equals("browser")) {
            g.setColor(0);
            g.fillRect(this.cursorX - 2, this.cursorY, 6, 2);
            g.fillRect(this.cursorX, this.cursorY - 2, 2, 6);
        }

        if (this.deck.expanded) {
            this.paintScrollBar(g);
        }

        // The clip is widened to the whole screen before the one-shot actions run.
        g.setClip(0, 0, this.app.screenWidth, this.app.screenHeight);
        // selected is a one-shot flag: it is cleared before running the item's key actions so they
        // fire only once.
        if (this.deck.selected) {
            this.deck.selected = false;
            if (this.deck.key != null) {
                MarkupUtil.runActions(this.deck.key);
            }
        }

        // With nothing under the cursor this paint, collidedObject is dropped, so onShow in
        // "browser" mode does nothing and oncollision can fire again later.
        if (!this.collided) {
            this.collidedObject = null;
        }

        if (refreshing) {
            this.deck.visible = false;
        }

        // The router's pendingFile actions run once, after the first full paint, and are then
        // cleared.
        if (!this.firstPaintDone) {
            this.firstPaintDone = true;
            if (CommandRouter.getInstance().pendingFile != null) {
                MarkupUtil.runActions(CommandRouter.getInstance().pendingFile);
                CommandRouter.getInstance().pendingFile = null;
            }
        }
    }

    /**
     * Draws the expanded entry list as a panel at the bottom of the canvas, three quarters of its
     * width, with a highlight bar that slides toward the selected row.
     */
    private void paintScrollBar(Graphics g) {
        int entryCount = this.deck.entries.size();
        int rowHeight = g.getFont().getHeight() + 2;
        int barWidth = this.width - this.width / 4;
        int barHeight = 4 + rowHeight * entryCount;
        // Example: 3 entries with a font height of 12 give rowHeight 14 and barHeight 46; on a
        // 200-pixel canvas barTop is 154 and row 1's target is 154 + 4 + 14 = 172.
        int barTop = this.height - barHeight;
        int snapDistance = rowHeight / 4;
        int target = barTop + 4 + rowHeight * this.deck.position;
        if (this.scrollPos == 0) {
            this.scrollPos = target;
        } else if (this.scrollPos != target) {
            // The bar moves scrollStep pixels per paint toward the target while it is at least a
            // quarter row away, and snaps otherwise. It also snaps if it sits on the far side of
            // the target for the current direction.
            if (this.scrollUp) {
                if (this.scrollPos >= target && this.scrollPos - target >= snapDistance) {
                    this.scrollPos -= this.scrollStep;
                } else {
                    this.scrollPos = target;
                }
            } else if (this.scrollPos <= target && target - this.scrollPos >= snapDistance) {
                this.scrollPos += this.scrollStep;
            } else {
                this.scrollPos = target;
            }
        }

        // Panel colours come from the deck owner's attributes, each with a fixed fallback.
        String bgColor = this.deck.owner.getValue("bgcolor");
        String barColor = this.deck.owner.getValue("barcolor");
        String borderColor = this.deck.owner.getValue("bordercolor");
        String textColor = this.deck.owner.getValue("txtcolor");
        if (bgColor != null) {
            g.setColor(MarkupUtil.parseHexColor(bgColor));
        } else {
            g.setColor(MarkupUtil.parseHexColor("#0000ff"));
        }

        g.fillRect(1, barTop, barWidth, barHeight);
        if (borderColor != null) {
            g.setColor(MarkupUtil.parseHexColor(borderColor));
        } else {
            g.setColor(MarkupUtil.parseHexColor("#ffff00"));
        }

        g.drawRect(1, barTop, barWidth - 2, barHeight - 2);
        if (barColor != null) {
            g.setColor(MarkupUtil.parseHexColor(barColor));
        } else {
            g.setColor(MarkupUtil.parseHexColor("#ff0000"));
        }

        g.fillRect(2, this.scrollPos, barWidth - 2, rowHeight);
        if (textColor != null) {
            g.setColor(MarkupUtil.parseHexColor(textColor));
        } else {
            g.setColor(MarkupUtil.parseHexColor("#ffffff"));
        }

        for (int index = 0; index < entryCount; index++) {
            AttributeTable entry;
            // Each entry's "value" names a template whose "name" is shown; entries without a
            // template leave their row blank.
            if ((entry = MarkupUtil.findTemplate(((AttributeTable) this.deck.entries.elementAt(index)).getValue("value"))) != null) {
                g.drawString(entry.getValue("name"), 2, barTop + 2 + rowHeight * index, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Prepares one element before painting: strips the colour prefix, stores the parsed posx in
     * errorCode and preloads the image of an "img" element.
     */
    private void prepareElement(AttributeTable element) {
        Hashtable values = element.values;
        String color;
        // Only values longer than six characters lose their first character: "#ff0000" becomes
        // "ff0000".
        if (values.containsKey("color") && (color = (String) values.get("color")).length() > 6) {
            element.values.put("color", color.substring(1));
        }

        if (values.containsKey("posy")) {
            Integer.parseInt((String) values.get("posy"));
        }

        if (values.containsKey("posx")) {
            element.errorCode = Integer.parseInt((String) values.get("posx"));
        }

        // Only "img" bodies are preloaded; "image" and "icon" load on their first paint.
        if (element.body.equals("img")) {
            String source;
            if ((source = (String) values.get("value")) == null) {
                source = (String) values.get("src");
            }

            if (source.startsWith("${")) {
                source = MarkupUtil.resolveValue(source, true);
            }

            this.loadImage(source);
        }
    }

    /**
     * An http source is served from the ImageStore cache. On a miss it is posted to an image
     * service with a requested size of 40% of the canvas (176x200 asks for 70x80), and the result
     * is cached under the source URL. Any other source is a path under widgets/<router title>/.
     */
    private Image loadImage(String source) {
        Image image;
        if (source.startsWith("http://")) {
            System.out.println("1");
            Image cached;
            if ((cached = ImageStore.getInstance().getImage(source)) == null) {
                QueryStringBuilder params = new QueryStringBuilder();
                params.addParam("URL", source);
                params.addIntParam("height", this.height * 40 / 100);
                params.addIntParam("width", this.width * 40 / 100);
                image = ImageStore.postImage("http://imageserver.example:80/imgservice/ImageServlet", params.query);
                ImageStore.getInstance().putImage(source, image);
            } else {
                image = ImageStore.getInstance().getImage(source);
            }
        } else {
            String path = new StringBuffer().append("widgets/").append(CommandRouter.getInstance().title).append("/").append(source).toString();
            image = ImageStore.getInstance().getImage(path);
        }

        return image;
    }

    public final void onKey(int keyCode) {
    }

    public final void onItemChosen(MenuItem item) {
    }

    /**
     * Ceiling division by 60: a height of 200 gives 3 remainder 20, so 4, while 180 gives exactly
     * 3.
     */
    private void computeScrollSteps() {
        this.scrollStep = this.height / 60;
        if (this.height % 60 > 0) {
            ++this.scrollStep;
        }

        this.scrollStepX = this.width / 60;
        if (this.width % 60 > 0) {
            ++this.scrollStepX;
        }
    }
}
