/*
 * Draws a scrollable form of Item objects inside a framed image and lets the user move a selection
 * through them and edit the selected one in native LCDUI screens. The add methods append items to
 * the items Vector in order. Each frame, paintIfDirty calls paintItems, which stacks the items
 * downward from scrolltop, records where the selected item sits and tints it with the colour
 * updatePulse cycles. onDown and onClear move the selection and shift scrolltop. onShow opens a
 * TextBox or List for the selected item, and commandAction writes the result back into that item
 * before calling initCanvas.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class FormScreen extends MenuScreen implements CommandListener
{
    /**
     * A cached copy of items.size(), refreshed by onClear and paintItems before use.
     */
    public int itemCount;
    public int itemMargin;
    /**
     * Y of the selected item as laid out by the last paintItems call.
     */
    public int focusedy;
    /**
     * Bottom edge of the selected item from the last paint; onClear adds itemMargin to it to
     * decide whether to scroll.
     */
    public int focusedbottom;
    /**
     * Moved in step with scrolltop as the selection scrolls.
     */
    public int firstVisible;
    public boolean cursorVisible;
    /**
     * Direction of the pulse: true while pulseindex climbs through pulseColors, false while it
     * falls.
     */
    public boolean pulseup;
    public int[] pulseColors;
    public int pulseColor;
    public int pulseindex;
    /**
     * Top reference for the scrollbar; initForm sets it to top, and the closed branch of
     * paintIfDirty resets it to top + 30.
     */
    public int contentTop;
    public String formTitle;
    public Image formImage;
    public Vector items;
    public int selected;
    /**
     * Slide target; animateSlide keeps moving the form until slidefactor drops to -targetX or
     * below.
     */
    public int targetX;
    /**
     * Y at which the first item is drawn; scrolling changes it by one item's getWidth().
     */
    public int scrolltop;
    public int itemy;
    public AppController displayManager;
    /**
     * Reused between edits only while non-null; commandAction clears it after OK or BACK, so the
     * next onShow builds a new one with its commands.
     */
    public TextBox textbox;
    public List iconlist;
    public List optionlist;
    public Vector labels;
    public String pendinglabel;
    public int lastIndex;
    /**
     * Distance still to slide; initForm starts it at width + left and animateSlide reduces it each
     * frame.
     */
    public int slidefactor;
    
    /**
     * initForm runs after super has set left, top and width, because it derives scrolltop and
     * slidefactor from them and loads formImage, which the add methods need.
     */
    public FormScreen(int x, int y, int width, int height)
    {
        super(x, y, width, height);
        itemCount = 0;
        itemMargin = 20;
        focusedy = 0;
        firstVisible = 0;
        cursorVisible = false;
        pulseup = true;
        displayManager = AppController.getInstance();
        selected = 0;
        focusedbottom = 0;
        initForm();
    }

    public void onBlur()
    {
        super.onBlur();
    }

    /**
     * The field width is taken from formImage, so this works only after initForm has loaded it;
     * the item is appended after all earlier ones.
     */
    public final void addTextField(String label, String textval, int inputMode, String hint, boolean required)
    {
        TextInputItem field = new TextInputItem("txtfield", label, textval, inputMode, formImage.getWidth() - 10, required);
        field.hint = hint;
        items.addElement(field);
    }

    public final void addInfoItem(String label, String value)
    {
        ButtonItem item = new ButtonItem(label, value);
        items.addElement(item);
    }

    public final void addToggleItem(String label, String checkedValue, String uncheckedValue, boolean checked)
    {
        CheckBoxItem item = new CheckBoxItem(label, checkedValue, uncheckedValue, checked);
        item.width = formImage.getWidth() - 10;
        items.addElement(item);
    }

    public final void addItem(Item f)
    {
        items.addElement(f);
    }

    /**
     * labels is created on the first call, so getOption expects at least one addOption before it.
     */
    public final void addOption( String text)
    {
        if(labels == null)
            labels = new Vector();
        labels.addElement(text);
    }

    public final String getOption( int index)
    {
        return (String) labels.elementAt(index);
    }
    
    /**
     * Reaches MenuScreen's paintIfDirty directly, so the override below can draw the parent's
     * layer without calling itself.
     */
    public final void paintBase(Graphics g)
    {
        super.paintIfDirty(g);
    }

    /**
     * When active, it slides the form in while closed, then draws the frame image, items and title
     * and advances the pulse. When inactive, it parks the form as a 40x40 box at the screen's
     * bottom-right corner and draws the background there.
     */
    public void paintIfDirty(Graphics g)
    {
        paintBase(g);

        if (isActive())
        {
            if(closed)
            {
                // While closed, these are reset on every frame and animateSlide moves the form one
                // step.
                contentTop = top + 30;
                targetX = left + 4;
                animateSlide();
            }
            g.drawImage(formImage, left, top, Graphics.LEFT | Graphics.TOP);
            // height - 15 is passed both as the clip height and as the bottom limit at which item
            // layout stops.
            paintItems(left + 5, width - 15, height - 15, height - 15, g);
            g.setColor(theme.getInt("FORM_TITLE_TEXT") );
            g.setFont(theme.largeBoldFont);
            g.drawString(formTitle, left + 5, top + 2, Graphics.LEFT | Graphics.TOP);
            
            // Runs after paintItems has copied pulseColor into the selected item, so the item
            // shows the previous frame's colour.
            updatePulse();
        }
        else
        {
            // Places the form's corner at the screen size, out of the main view, before shrinking
            // it to 40x40.
            scrollOffset = app.screenWidth;
            pendingScroll = app.screenHeight; 
            setPosition(scrollOffset, pendingScroll);
            app.advanceLayout();
            setSize(40, 40);
            g.drawImage(background, left + 8, top + 8, Graphics.TOP | Graphics.LEFT);
        }
        onBlur();
    }

    public void onFire()
    {
    }

    public void onUp()
    {
    }
    
    /**
     * Moves the selection to the previous item, skipping hidden ones by recursion. For example,
     * with selected 3, item 2 hidden and item 1 visible, the first call goes to 2 and the
     * recursive call ends on 1.
     */
    public void onDown()
    {
        if(selected <= 0) return;
        Item previous = (Item)items.elementAt(selected - 1);
        if(previous.visible)
        {
            selected--;
            // Both sides contain focusedy, so this tests top > scrolltop: content has been
            // scrolled above the form top and is shifted back by the previous item's height.
            if(focusedy + this.top > scrolltop + focusedy)
            {
                if(firstVisible < 0) firstVisible = 0;
                scrolltop += previous.getWidth();
                firstVisible--;
            }
            // Removes the lower option screen; the next paintItems calls showLowerOption with the
            // new item's hint.
            app.removeScreen("LowerOptionCanvas", true);
        }
        else
        {
            // A hidden previous item at index 0 or below leaves the selection where it is.
            if((selected - 1) <= 0) return;
            selected--;
            firstVisible--;
            onDown();
        }
    }

    /**
     * Moves the selection to the next item, skipping hidden ones by recursion and stopping when
     * the next index would be the last one or beyond.
     */
    public void onClear()
    {
        // Refreshed here because items may have been added since the last paint.
        itemCount = items.size();
        if(selected >= (itemCount - 1)) return;
        Item next = (Item)items.elementAt(selected + 1);
        if(next.visible) 
        {
            // Uses focusedbottom from the last paint. For example, with top 20 and height 200 the
            // limit is 210, and focusedbottom 195 plus a margin of 20 gives 215, so the list
            // scrolls by the next item's height.
            if(focusedbottom + itemMargin > (height - 10) + top)
            {
                    firstVisible++;
                    scrolltop -= next.getWidth();
            }
            selected++;
            app.removeScreen("LowerOptionCanvas", true);
        }
        else
        {
            if((selected + 1) >= (itemCount - 1)) return;
            selected++;
            firstVisible++;
            onClear();
        }
    }

    /**
     * Acts on the selected item by type: enabled text fields open a TextBox, buttons go to
     * onFormSubmit, combo boxes open a List of their values, and check boxes flip their checked
     * state.
     */
    public void onShow()
    {
        Item focusedItem = (Item)items.elementAt(selected);
        
        if(focusedItem instanceof TextInputItem)
        {
            TextInputItem item = (TextInputItem) focusedItem;
            
            if(item.isEnabled())
            {
               if(textbox == null)
               {
                    // The item stores tagged text; expandTags turns it into editable form here,
                    // and commandAction converts it back with replaceNamesWithTags.
                    String temp = SpriteTags.getInstance().expandTags(item.getText());
                    textbox = new TextBox(item.name, temp, item.maxLength, item.inputMode);
                    Command cancelButton = new Command("Ok", "Ok", Command.OK, 1); 
                    textbox.addCommand(cancelButton); 
                    cancelButton = new Command("Kembali", "Kembali", Command.BACK, 1); 
                    textbox.addCommand(cancelButton);

                    // Only ANY-mode fields get this second OK command, at priority 2;
                    // commandAction tells it apart from the first by its label and opens the icon
                    // list.
                    if(item.inputMode == TextField.ANY)
                    {                  
                        cancelButton = new Command("Masukkan", "Masukkan ikon", Command.OK, 2); 
                        textbox.addCommand(cancelButton);
                    }

                    textbox.setCommandListener(this);
               }
               else
               {
                    textbox.setTitle(item.name);
                    String temp = SpriteTags.getInstance().expandTags(item.getText());
                    textbox.setString(temp);
                    textbox.setMaxSize(item.maxLength);
                    if(item.inputMode == TextField.PASSWORD)
                        textbox.setConstraints(TextField.PASSWORD);
                    else
                        textbox.setConstraints(item.inputMode);
               }
               displayManager.showDisplayable(textbox);          
            }
        }
        else if(focusedItem instanceof ButtonItem)
        {
            // The button's label and this form are handed on; nothing else happens here.
            displayManager.onFormSubmit(focusedItem.label, this);
        }
        else if(focusedItem instanceof ComboBox)
        {
           ComboBox combo = (ComboBox)focusedItem;
           // A fresh implicit List is built on every call, titled with the combo's name and
           // holding selectValue(n) for each of its entries.
           optionlist = new List(combo.name, List.IMPLICIT);
           Command backButton = new Command("Kembali", "Kembali", Command.BACK, 1);
           optionlist.addCommand(backButton);
           for(int n = 0; n < combo.getCount(); n++)
           {
              optionlist.append(combo.selectValue(n), null);
           }
           optionlist.setCommandListener(this);
           
           displayManager.showDisplayable(optionlist);
        }
        else if(focusedItem instanceof CheckBoxItem)
        {
           CheckBoxItem check = (CheckBoxItem)focusedItem;
           if (check.checked)
              check.checked = false;
           else
              check.checked = true;    
        }
    }

    public void onHide()
    {

    }
    
    /**
     * Removes the screen registered under this form's title and refocuses the previous one.
     */
    public void onSelect()
    {
        app.removeScreen(title, true);
        app.focusLast();
    }
    
    /**
     * setup runs first as a hook, before items exists. scrolltop starts itemMargin below
     * contentTop, so the first item sits 20 px below top. formImage is loaded last, and the add
     * methods depend on it.
     */
    public void initForm()
    {
        setup();
        items = new Vector();
        targetX = left;
        contentTop = top;
        scrolltop = itemMargin + contentTop;
        slidefactor = width + left;
        focused = true;
        onMenuClosed();
        formImage = ImageCache.getInstance().loadImage("formscreen");
    }
    
    public void onMenuClosed()
    {
        // Builds the 15-step gradient that updatePulse walks back and forth.
        pulseColors = ImageUtil.gradientColors(theme.getInt("PULSATE_GRAD1"), theme.getInt("PULSATE_GRAD2"), 15);
    }
    
    /**
     * Empty hook called at the start of initForm.
     */
    public void setup()
    {

    }

    /**
     * Lays items out top to bottom from scrolltop, using each item's getWidth() as its height. It
     * marks the selected item, records focusedy and focusedbottom, and draws a scrollbar when
     * there are two or more items.
     */
    public final void paintItems(int x, int width, int height, int bottom, Graphics g)
    {
        Item item;
        itemy = scrolltop;
        // The selected item is shown as hovered only after 2000 ms have passed since
        // app.focusTime.
        if(System.currentTimeMillis() - app.focusTime >= 2000L) 
        {
            cursorVisible = true;
        } else {
            cursorVisible = false;
        }
        // The clip starts itemMargin below top, so items scrolled above that line are cut off. Its
        // width comes from the field this.width, not the width parameter.
        g.clipRect(x, itemMargin + top, this.width, height + 2);
        
        itemCount = items.size();
        for(int n = 0; n < itemCount; n++)
        {   
            item = (Item)items.elementAt(n);
            boolean isSelected = false;
            // Layout stops once an item would start at or beyond bottom, so focusedy and
            // focusedbottom update only while the selected item lies above that limit.
            if((itemy - top) >= bottom)
               break;
            if(selected == n)
            {
                isSelected = true;
                focusedy = itemy;
                item.highlightColor = pulseColor;
                item.selected = true;
                // Called on every frame while the item is selected, with that item's hint.
                displayManager.showLowerOption(item.hint);
                focusedbottom = itemy + item.getWidth();
                if(cursorVisible)
                    item.hovered = true;
                else
                    item.hovered = false;
            }
            else
            {
                item.selected = false;
                item.hovered = false;
            }
            // Items at y 0 or above the screen are not painted but still advance itemy, keeping
            // later items in place.
            if (itemy > 0)
            {
               item.selected = isSelected;
                // Image items get a filled and bordered frame 2 px in, sized im.width by
                // im.getWidth(), and the image is painted 2 px further inside it.
                if(item instanceof ImageItem)
                {
                   ImageItem im = (ImageItem)item;
                   g.setColor(theme.getInt("IMAGE_FRAME_FILL"));
                   g.fillRect(x + 2, itemy + 2, im.width, im.getWidth());
                   g.setColor(theme.getInt("IMAGE_FRAME_BORDER"));
                   g.drawRect(x + 2, itemy + 2, im.width, im.getWidth());
                   im.getWidth();
                   item.paint(x + 4, itemy + 4, im.width, g, theme);
                }
                else
                {
                   item.paint(x, itemy, width, g, theme); 
                }
            }
            // getWidth() serves as the item's vertical extent in this stacking.
            itemy += item.getWidth();
        }

        // Resets the clip to the whole screen so the scrollbar, and the title drawn at top + 2
        // above the item clip, are not cut off.
        g.setClip(0, 0, app.screenWidth, app.screenHeight);
        if (itemCount > 1)
        {
            int scrollBarTop = contentTop + g.getFont().getHeight() + 4;
            // The tab position is proportional to the selection. For example, with height 185, 5
            // items and selected 2, the tab starts 74 px down and is 37 px tall.
            int scrollBarTabTop = selected * height / itemCount;
            int scrollBarTabHeight = height / itemCount;
            // The 7 px wide scrollbar sits 3 px inside the form's right edge.
            int scrollBarX = left + this.width - 7 - 3;
            
            g.setColor(theme.getInt("SCROLLBAR_FILL") );
            g.fillRect(scrollBarX, scrollBarTop, 7, height);

            ImageUtil.drawBorder(scrollBarX, scrollBarTop + scrollBarTabTop, 7, scrollBarTabHeight, 
                                 theme.getInt("SCROLLBAR_FILL_GRAD1"), theme.getInt("SCROLLBAR_FILL_GRAD2"), 5, g);
        }
        
    }

    /**
     * Routes by source screen. On the TextBox, the "Ok" command stores the text, the other OK
     * command opens the icon list, and BACK discards the edit. On a List, a pick from the "Ikon"
     * list inserts the icon and returns to the TextBox, and any other pick sets the combo box.
     * Every path that does not return ends in initCanvas.
     */
    public void commandAction(Command _command, Displayable _displayable)
    {
        if (_displayable instanceof TextBox)
        {
            if (_command.getCommandType() == Command.OK)
            {
                // The only other OK command on the TextBox is the priority-2 one that onShow adds
                // for ANY-mode fields.
                if(!_command.getLabel().equals("Ok"))
                {
                    iconlist = displayManager.getIconList();
                    iconlist.setCommandListener(this);
                    displayManager.showDisplayable(iconlist);
                    return;
                }
                // The selection does not move while the TextBox is shown, so selected still points
                // at the edited field.
                String temp = textbox.getString();
                ((TextInputItem)items.elementAt(selected)).setText(SpriteTags.getInstance().replaceNamesWithTags(temp));
                // Dropping the TextBox makes the next onShow build it again with its commands.
                textbox = null;
            } 
            else if (_command.getCommandType() == Command.BACK)
            {
                textbox = null;
            }
            else
            {
                return;
            }
        }
        else if (_displayable instanceof List)
        {
            // An IMPLICIT List fires SELECT_COMMAND when an entry is chosen.
            if(_command.equals(List.SELECT_COMMAND))
            {
                if(((List)_displayable).getTitle().equals("Ikon"))
                {
                    // This local shadows the field; the combo branch uses this.selected for the
                    // item index.
                    int selected = iconlist.getSelectedIndex();
                    String icon = iconlist.getString(selected);
                    // The icon is added at the end of the text.
                    textbox.insert(icon, textbox.size());
                    displayManager.showDisplayable(textbox);
                    return;
                }
                else
                {
                    int selected = optionlist.getSelectedIndex();
                    ComboBox combo = (ComboBox)items.elementAt(this.selected);
                    // selectItem returns the text for the chosen index, which becomes the combo's
                    // text before its layout is refreshed.
                    String selectedCombo = combo.selectItem(selected);
                    combo.setText(selectedCombo);
                    combo.refreshLayout();
                }
            }
            else if(_command.getCommandType() == Command.BACK)
            {
               if (((List)_displayable).getTitle().equals("Ikon"))
               {
                   displayManager.showDisplayable(textbox);
                   return;
               }
            }
            else
            {
                return;
            }
        }
        else
        {
            return;
        }
        // Reached after text is stored or discarded, after a combo pick, and after BACK on the
        // option list.
        displayManager.initCanvas();
    }

    public void onLeft()
    {
        // Clearing active makes the next paintIfDirty take the parked, 40x40 branch.
        active = false;
        showOptionCanvas();
    }
    
    public final void showOptionCanvas()
    {
        app.removeScreen("LowerOptionCanvas", true);
    }

    public void onRight()
    {
        onMenuKey();
    }
    
    public final String getItemText(int n)
    {
        Item item;
        String text;
        
        item = (Item)items.elementAt(n);
        text = item.getText();
        return text;
    }
    
    /**
     * Only focusable TextInputItem entries are emptied; other items are left untouched.
     */
    public final void clearItem(int n)
    {
         Item item = (Item)items.elementAt(n);
         if(item.focusable)
         {
            if(item instanceof TextInputItem)
            {
                ((TextInputItem)items.elementAt(n)).setText("");
            }
         }
    }
    
    public final Item getItem(int n)
    {
        return (Item)items.elementAt(n);
    }
   
    
    /**
     * Centres the form at screenWidth - 20 wide, capped at 230, and 80% of screenHeight tall,
     * capped at 310. On a 240x320 screen that gives 220x256 placed at (10, 32).
     */
    public void onMenuKey()
    {
        int se = app.screenWidth - 20;
        int hi = (app.screenHeight * 80) / 100;
        se = se > 230? 230 : se;
        hi = hi > 310? 310 : hi;
        int y = (app.screenHeight - hi) / 2;
        setPosition((app.screenWidth - se) / 2, y);
        setSize(se, hi);
    }
    

    /**
     * Parks the form like the inactive paint branch, but without calling advanceLayout.
     */
    public void onBack()
    {
        scrollOffset = app.screenWidth;
        pendingScroll = app.screenHeight;
        setPosition(scrollOffset, pendingScroll);
        setSize(40, 40);
        app.removeScreen("LowerOptionCanvas", true);
    }
    
    public void onKey(int keyCode)
    {
        // these keys clear the selected field
        switch (keyCode)
        {
            case -16:
            case -8:
                clearItem(selected);
                break;
        }
    }

    /**
     * Bounces pulseindex between the ends of pulseColors. With 15 colours it climbs from 0 to 14;
     * the step to 15 is undone and the direction flips, so index 14 is used on two frames in a
     * row, and index 0 likewise at the bottom.
     */
    private void updatePulse()
    {
        if (pulseup == true)
        {
            pulseindex++;
            if (pulseindex == pulseColors.length)
            {
                pulseindex--;
                pulseup = false;
            }
        }
        else
        {
            pulseindex--;
            if (pulseindex == -1)
            {
                pulseindex = 0;
                pulseup = true;
            }
        }

        pulseColor = pulseColors[pulseindex];
    }

    public void onItemChosen(MenuItem item) {
        
    }
    
    /**
     * Each frame moves the form left by a third of slidefactor, at least 2 px. For example, from
     * 240 it moves 80, then 53. Once slidefactor is at or below -targetX, the form removes itself,
     * refocuses the previous screen and sets optionFlag.
     */
    public void animateSlide()
    {
        int movefactor = (slidefactor / 3) < 2? 2 : slidefactor / 3;
        if(slidefactor > -targetX)
        { 
            slidefactor -= movefactor;
            left -= movefactor;
            setPosition(left, top);
        }
        else
        {
        	app.removeScreen(title, true);
        	showOptionCanvas();
            app.focusLast();
            app.optionFlag = true;
            
        }
    }
}
