package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class RosterCanvas extends MenuScreen
{

    public String tabText;
    public RosterContact selectedItem;
    public String selectedName;
    public int selectedIndex = 0;
    public int rowHeight = Theme.monospaceFont.getHeight() * 2;
    public int listLeft;
    public int listWidth;
    public int listTop;
    public int listHeight;
    public int listScrollY;
    // graphics
    public Image highlightImage;
    public Image headerImage; // header image
    public Image shadowImage; // shadow
    public boolean tabsShown;
    public Vector contactList;
    /** Unread Messages - top level menu. */
    public MenuItem unreadTab = new MenuItem("unread", " Belum terbaca");
    public int tabOffset = 0;
    public boolean showOnline = true;// show online only for top tab
    public AppController controller;
    public int[] colors = new int[5];
    public int nameX = 0;
    public int nameScrollX;
    public int highlightY;

    public Image avatarImage;
    public Image foldImage;
    public Image envelopeImage;
    public Image chatIcon;
    public Image newChatImage;
    public int headerHeight;

    public RosterCanvas(int l, int t, int w, int h)
    {
        super(l, t, w, h);

        initFields();

        colors = ImageUtil.gradientColors(theme.getInt("ROSTER_GRAD1"), theme.getInt("ROSTER_GRAD2"),
                5);
    }

    // redraw the canvas
    public final void paintIfDirty(Graphics g)
    {
        super.paintIfDirty(g);
        if (isActive())
        {
            // clear entire screen
            try
            {
                g.setClip(0, 0, app.screenWidth, app.screenHeight);
                g.setColor(colors[0]);
                g.fillRoundRect(left, top, width, height, 10, 10);
                g.drawImage(headerImage, listLeft, top + 4, Graphics.LEFT | Graphics.TOP);

                // paint our nickname next to the header icon
                String nick = AppController.getInstance().session.selfName;
                // An empty or blank own name falls back to a fixed label, so the header never
                // shows an empty nick.
                if (nick == null || nick.trim().length() == 0)
                    {
                    nick="Kontak";
                }

                // Fonts taller than 23 pixels would crowd the 45 pixel header, so the smaller bold
                // font is used then.
                if (Theme.mediumBoldFont.getHeight() > 23) g.setFont(Theme.smallBoldFont);
                else   g.setFont(Theme.mediumBoldFont);


                g.setColor(theme.getInt("ROSTER_OWNER_TEXT"));

                int nickX = left + 10;

                g.drawString(nick, nickX, top + 5, Graphics.LEFT | Graphics.TOP);

                StatusIconSet.getInstance().paintNamed(AppController.getInstance().presence, AppController.getInstance().customStatusMsg, g, nickX,
                        top + 2 + g.getFont().getHeight() - 2);

                if (AppController.getInstance().customStatusMsg != null)
                {
                    g.setFont(Theme.monospaceFont);
                    int statusY = 0;
                    statusY = top + 12 + g.getFont().getHeight()+ (StatusIconSet.getInstance().defaultIcon.getHeight() - g.getFont().getHeight())/2;
                    int avatarWidth = background.getWidth();
                    if (AppController.getInstance().myAvatar != null) avatarWidth = AppController.getInstance().myAvatar.getWidth();

                    String status = AppController.getInstance().customStatusMsg;
                    int statusWidth = g.getFont().stringWidth(status);
                    int statusOffsetDefault = 6;

                    if (statusWidth > headerImage.getWidth() - (avatarWidth + statusOffsetDefault))
                    {
                        // move position.
                        if (nickX + 0 <  this.nameScrollX + statusWidth) this.nameScrollX--;
                        else this.nameScrollX = left + headerImage.getWidth() - avatarWidth;
                    }else nameScrollX = left + 10 + StatusIconSet.getInstance().defaultIcon.getWidth() + 2;



                    // The clip keeps the scrolling status text between the status icon and the
                    // avatar, so it doesn't paint over either of them.
                    g.setClip(left + 10 + StatusIconSet.getInstance().defaultIcon.getWidth() + 2, 0, headerImage.getWidth() - (avatarWidth + statusOffsetDefault),
                            app.screenHeight);
                    SpriteTags.getInstance().drawTagged(status, nameScrollX, statusY - 3, g);
                    g.setClip(0, 0, app.screenWidth, app.screenHeight);

                }


                // paint our avatar
                if (AppController.getInstance().myAvatar == null){
                    // The default image is centered vertically in a 45 pixel band, the same as the
                    // default headerHeight in onMenuKey.
                    g.drawImage(background, left + listWidth - background.getWidth(), top
                            + 4 + (45 - background.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
                }else
                {
                    Image avatar = AppController.getInstance().myAvatar;
                    // Paint an avatar box around the image, much like an icq frame
                    g.setColor(theme.getInt("IMAGE_FRAME_FILL"));
                    g.fillRect(left + listWidth - avatar.getWidth() - 2, top + 6 - 2, avatar.getWidth() + 3,
                            avatar.getHeight() + 3);

                    g.setColor(theme.getInt("IMAGE_FRAME_BORDER"));
                    g.drawRect(left + listWidth - avatar.getWidth() - 2, top + 6 - 2, avatar.getWidth() + 3,
                            avatar.getHeight() + 3);

                    g.drawImage(avatar, left + listWidth - avatar.getWidth(), top + 6,
                            Graphics.LEFT | Graphics.TOP);
                }
                g.drawLine(listLeft, listTop - 1, listWidth + left, listTop - 1);
                // draw list background
                g.setColor(theme.getInt("ROSTER_BODY_FILL"));

                g.fillRect(listLeft, listTop, listWidth, listHeight);

                //after the panel setup, check if there are still groups to list
                if (getGroupCount() > 0)
                {
                    tabsShown = true;
                    int off = listTop + 3;// offset for the arrows
                    int offX;

                    int groupCount = getGroupCount();// local for speed
                    // A group dropped under the current tab brings it back to the last group.
                    if (tabOffset >= groupCount) tabOffset = groupCount - 1;
                    // draw left arrow
                    g.setColor(colors[0]);
                    // The left arrow is shown only when tabs have been scrolled away on the left.
                    if (tabOffset != 0)
                    {
                        g.fillTriangle(left + 4, off + 4, left + 12, off, left + 12, off + 8);
                    }

                    g.clipRect(listLeft, listTop, listWidth - 3, listHeight);

                    int fh;// tab height, at least the fold image height
                    g.drawImage(foldImage, listLeft + 3, listTop + 3, Graphics.LEFT | Graphics.TOP);
                    offX = listLeft + foldImage.getWidth() + 3;
                    int offY = listTop + 3;
                    int cIndx = 0;
                    fh = foldImage.getHeight();
                    if (fh < Theme.mediumBoldFont.getHeight() + 4)
                    {
                        fh = Theme.mediumBoldFont.getHeight() + 4;
                    }
                    // Tabs are laid out from tabOffset, so the current group always comes first,
                    // in the larger font, and earlier groups are scrolled off to the left.
                    for (int i = tabOffset; i < groupCount; ++i)
                    { // tabOffset starts at 0
                        tabText = (RosterStore.getInstance().getGroup(i)).title;
                        g.setFont(Theme.smallBoldFont);
                        if (i == tabOffset)
                        {
                            g.setFont(Theme.mediumBoldFont);
                        }
                        int tw = g.getFont().stringWidth(tabText) + 5;
                        g.setColor(0);
                        g.drawRect(offX + 2, offY - 1, tw - 2, fh + 2); // border to
                        // separate
                        // colors
                        if (cIndx < colors.length)
                        {
                            g.setColor(colors[cIndx]);
                        }
                        else
                        {
                            g.setColor(colors[colors.length - 1]); // reuse the last color
                        }
                        g.fillRect(offX, offY, tw, fh - 1);
                        // draw a very basic border to separate pieces
                        if (i != tabOffset)
                        {
                            g.setColor(0);
                            g.drawLine(offX, offY - 1, offX, offY + fh + 1);
                        }
                        g.setColor(theme.getInt("ROSTER_TAB_TEXT"));
                        g.drawString(tabText, offX + 3, offY, Graphics.LEFT | Graphics.TOP);
                        offY++;
                        offX += tw;

                        cIndx++;
                        // bounds check
                        if (offX >= listWidth - 30)
                        {
                            break;
                        }
                    }
                    // draw right arrow if needed
                    g.setColor(colors[0]);
                    // The right arrow is shown unless the last group is the current tab, matching
                    // the bound in onUp.
                    if (tabOffset != groupCount - 1)
                    {
                        g.fillTriangle(left + (width - 7), off + 4, left + (width - 15), off, left
                                + (width - 15), off + 8);
                    }
                    g.fillRect(listLeft + 4, listTop + foldImage.getHeight() + 2, listWidth - 3, listHeight
                            - foldImage.getHeight() - 4);
                    // paint the selected list item, and scroll logic
                    g.setClip(0, 0, app.screenWidth, app.screenHeight);
                    // keep the selected row inside the visible area
                    int hb = highlightImage.getHeight();
                    // Row Y of the selected contact: the scroll offset plus the list origin below
                    // the fold image plus one row height per index. Example: rowHeight 24,
                    // selectedIndex 3, listScrollY 0, listTop 60 and a fold height of 16 give 0
                    // + 16 + 2 + 60 + 72 = 150.
                    int testY = listScrollY + foldImage.getHeight() + 2 + listTop + (rowHeight
                            * selectedIndex);
                    // The scroll offset moves by only one row per repaint, so a selection far off
                    // screen scrolls into view over several frames instead of jumping there.
                    if (testY + hb > height)
                    {
                        // deduct
                        listScrollY -= rowHeight;
                    }
                    else if (testY < listTop)
                    {
                        // move other way
                        listScrollY += rowHeight;
                    }
                    // Put this before the submenu is drawn
                    paintTabs(g);
                }
                if (inSubmenu)
                {
                    drawMenu(g, left, chatIcon);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // set the error and flag it
                ErrorStore.setErrorMessage("Error Setting Up Canvas in RosterCanvas " + e.toString());
            }

        }
        else
        {
            // restore location and sizes
            scrollOffset = this.app.layoutX;
            pendingScroll = this.app.layoutY;
            setPosition(scrollOffset, pendingScroll);
            app.advanceLayout();
            setSize(40, 40);
            g.drawImage(this.background, left +8, top +8, Graphics.LEFT | Graphics.TOP);

        }
        // onMenuClosed runs on every repaint, both active and inactive.
        onMenuClosed();

    }


    /**
     * Despite its name this handler goes back one tab, or leaves the submenu. Selection and scroll
     * reset to the top, so an index from the old tab never points into the new one.
     */
    public final void onFire()
    {
      if (!this.inSubmenu)
      {
      selectedIndex = 0;
      listScrollY = 0;//to start on the first contact of the tab
      // previous tab
      if (tabOffset > 0)
      {
          tabOffset--;
      }
      } else {
         leaveSelected();
      }
    }

    /**
     * Moves to the next tab, bounded by the group count; inside the submenu it enters the selected
     * item instead.
     */
    public final void onUp()
    {
        if (!this.inSubmenu)
        {
          selectedIndex = 0;
          listScrollY = 0;//to start on the first contact of the tab
          if (tabOffset < getGroupCount() - 1)
          {
              tabOffset++;
          }
          } else {
              enterSelected();
              // toggle block/Trust
              if (rootMenu.first.label.equals("mnuManage") == true)
              {
                String label = currentMenu.getItem(1).label.toLowerCase();
                // With no contact selected the trust caption is left as it is.
                if (label.indexOf("trust") != -1 && selectedItem != null)
                {
                  String scanStr = RosterStore.getInstance().getItem(selectedItem.name).group;
                  if (scanStr.equals("1") || scanStr.equals("3"))
                  {
                                    label = "Sembunyikan no.HP";
                  }
                  else
                  {
                                    label = "Beri nomor HP";
                              }
                          currentMenu.getItem(1).name = label;
                      }
                }
          }
    }

    public final void onDown()
    {
        if (!inSubmenu)
        {
            if (selectedIndex != 0)
            {
                selectedIndex--;
            }
            else
            {
            if (this.showOnline == true) this.showOnline = false;
                else this.showOnline = true;
            }
        } else {
            selectPrevious();
        }
    }

    public final void onClear()
    {
        if (!this.inSubmenu)
        {
            int cc = getVisibleCount();
            // Selection is bounded by the visible count, not the group size, so hidden offline
            // contacts can't be selected.
            if (selectedIndex < cc - 1)
            {
                selectedIndex++;
            }
        } else {
           selectNext();
        }
     }

    public final void onShow()
    {
        if (inSubmenu)
        {
            // A submenu is entered as with the right key, which also sets the trust caption.
            if (currentMenu.first.hasSubmenu()) onUp();
            else activateSelected();
        }
        else
        {
            openSelectedChat();
        }
    }

    public final void onMenuClosed()
    {
    }

    public final void onItemChosenStub(int item) {
    }
    // build top menu or submenu options
    public final void onItemChosen(MenuItem mi)
    {
        // With no contact selected, the items that act on the selected contact do nothing.
        if (selectedItem == null && (mi.label.startsWith("contact") || mi.label.equals("manageGroup"))) return;

        if (mi.label.equals("contactInfo"))
        {
            this.contactList = (RosterStore.getInstance().getGroup(tabOffset)).members;
            RosterContact contact = (RosterContact) this.contactList.elementAt(selectedIndex);
            controller.showContactInfo(contact);
        }
        else if (mi.label.equals("close"))
        {
            // contact list
            this.app.removeScreen("RosterCanvas2", true);
            this.app.focusLast();

        }
       else if (mi.label.equals("Chat"))
        {
            openSelectedChat();
        }
        else if (mi.label.equals("contactEdit"))
        {
            this.contactList = (RosterStore.getInstance().getGroup(tabOffset)).members;
            RosterContact contact = (RosterContact) this.contactList.elementAt(selectedIndex);
            controller.showEditContact(contact);
        }
        else if (mi.label.equals("contactDel"))
        {
            // Ask OK/Delete..
            controller.showDialog(1,
                    "Hapus" + this.selectedItem.getDisplayName() + " ?", selectedName,
                    3);
        }
        else if (mi.label.equals("contactIgnore"))
        {
            // Only contacts whose name contains "@" plus the session domain can be ignored; all
            // others get a message instead.
            if (selectedItem.name.indexOf("@" + controller.session.domain) == -1)
            {
                controller.showNotice("",
                        "Anda tidak dapat mengabaikan nick ini", 0);
            }
            else
            {

                RosterStore store = RosterStore.getInstance();
                // The ignore group is added before the loop so the loop can find it by title.
                // Every other group has the contact removed from it.
                store.addGroup("IgnoreList");
                // The loop visits every group.
                for (int i = 0; i < getGroupCount(); i++)
                {
                    String title = store.getGroup(i).title;
                    if (title.equals("IgnoreList"))
                    {
                        store.addToGroup(i, selectedItem.name);
                    }
                    else
                    {
                        // deep delete if exists
                        RosterContact contact = store.getItem(selectedItem.name);
                        store.removeFromGroup(i, contact);
                    } // end-else it did not exist in this group
                }

                controller.addToIgnore(selectedItem);
                if (selectedIndex != 0)
                {
                    selectedIndex--;
                }
                // reset back to default
                String[] oldGroup = store.getGroupNames(selectedItem.name);
                // A contact left with no groups goes back under the unread label group; otherwise
                // its remaining groups are stored again.
                if (oldGroup.length <= 0)
                {
                    store
                            .updateGroups(selectedItem, new String[]
                                { "Belum terbaca" });
                }
                else
                {
                    store.updateGroups(selectedItem, oldGroup);
                }
            } // end-else we can indeed ignore
        }
        else if (mi.label.equals("mnuStatus"))
        {
            // presence menu
            AppController.getInstance().showStatus();
        }
        else if (mi.label.equals("mnuInvite"))
        {
            // invite a friend
            AppController.getInstance().showInviteFriend();
        }
        else if (mi.label.equals("mnuAddContact"))
        {
            MemberList ml = RosterStore.getInstance().getGroup(tabOffset);
          // In the "Lainnya" group, adding a contact means taking the selected entry out of the
          // local store and sending a friend request; in any other group the add contact screen is
          // shown.
          if (ml.title.equals("Lainnya") == true)
          {
              String key = selectedItem.name;
              RosterContact c2 = RosterStore.getInstance().getItem(key);
              String name = c2.getDisplayName();
              RosterStore.getInstance().removeItemFromGroup("Lainnya", key);
              RosterStore.getInstance().removeItem(key);
              ChatClient.getInstance().addFriend(key,name);
          }
          else controller.showAddContact();
        }
        else if (mi.label.indexOf("unread-msg-") != -1)
        {
            // we have unread message to view! get thread key and show
            String threadJid = mi.label.substring("unread-msg-".length());
            openChat(threadJid);
        }
        else if (mi.label.equals("contactTrust"))
        {
            String caption = mi.name;
            if (caption.equals("Beri nomor HP"))
            {
                controller.session.setContactTrusted(this.selectedItem.name, 1);
            }
            else
            {
                controller.session.setContactTrusted(this.selectedItem.name, 0);
            }
        }
        else if (mi.label.equals("manageGroup"))
        {
            String[] subscriberGroups = RosterStore.getInstance().getGroupNames(selectedItem.name);
            // we need to pull off a list of all the groups rather
            // than the members that we have in this MemberList instance.
            Vector items = RosterStore.getInstance().groups;
            int size = items.size();
            Vector userGroup = new Vector();
            for (int g = 0; g < size; g++)
            {
                MemberList el = (MemberList) items.elementAt(g);
                Contact selBox = new Contact(el.title, null, 0);
                for (int n = 0; n < subscriberGroups.length; n++)
                {
                    if (subscriberGroups[n].equals(el.title))
                    {
                        selBox.checked = true; // set to true
                        break;
                    }
                }
                userGroup.addElement(selBox);
            }
            // show the picker for the contact we are
            // editing.
            AppController.getInstance().showCheckList("Pengatur grup", userGroup, selectedItem.name);
        }
        else if (mi.label.equals("ignorelist"))
        {
            // get common list of contacts that are hidden
            RosterStore store = RosterStore.getInstance();
            Hashtable m = store.items;
            Enumeration en = m.keys();
            String key;
            Vector allHidden = new Vector();
            while (en.hasMoreElements())
            {
                // create contact list popup that shows all contacts
                // with checkboxes, we will write back to
                key = (String) en.nextElement();
                RosterContact c = (RosterContact) m.get(key);
                if (c.hidden)
                {
                    String name = c.getDisplayName();
                    // only allow if this belongs to the same domain
                    if (key.indexOf("@" + controller.session.domain) != -1)
                    {
                        // there is no icon
                        Contact tempC = new Contact(name, null, 0);
                        tempC.tooltip = key;
                        tempC.checked = false;
                        allHidden.addElement(tempC);
                    }// end-if this contact belongs to our domain
                }// end-if this contact was hidden
            }// end-iterate through all contacts
            controller.showIgnoredList(allHidden);
        }
        else if (mi.label.equals("group"))
        {
            Vector items = RosterStore.getInstance().groups;
            int size = items.size();
            Vector userGroup = new Vector();
            for (int g = 0; g < size; g++)
            {
                MemberList el = (MemberList) items.elementAt(g);
                userGroup.addElement(new Contact(el.title, null, 0));
            }
            AppController.getInstance().showCheckList("Daftar grup", userGroup, selectedItem.name);

        }
        else if (mi.label.equals("contacts"))
        {
            Vector list = new Vector();
            RosterStore store = RosterStore.getInstance();
            Hashtable m = store.items;
            Enumeration en = m.keys();
            String k, actualName;
            while (en.hasMoreElements())
            {
                // create contact list popup that shows all contacts
                // with checkboxes, we will write back to
                k = (String) en.nextElement();
                if (store.hasGroupTag(k, controller.session.domain))
                {
                    RosterContact contact = (RosterContact) m.get(k);
                    actualName = contact.getDisplayName();
                    if (contact.priority == AppController.presenceDefault) actualName += "(offline)";
                    Contact tempC = new Contact(actualName, StatsWidget.getStatusIcon(contact.priority),
                            0);
                    tempC.tooltip = contact.name;
                    list.addElement(tempC);
                }
            }

            AppController.getInstance().showCheckList("Daftar kontak", list, selectedItem.name);
        }
        else if (mi.label.equals("SharePhoto"))
        {
                    if (controller.session.userId.equals(""))
            {
                controller.session.requestAlias(controller.session.recoveryCode);
            }
            // Show Photo To share it with the Item
            CameraScreen.getInstance().setTarget("SharePhoto", selectedItem.name);
        }
        else if (mi.label.equals("refresh"))
        {
            controller.refreshAllAvatars();
        }
        else if (mi.label.equals("myAvatar"))
        {
            // Yes picks the own avatar from a file, no takes it with the camera (dialog 23).
            controller.showDialog(1, "Ambil avatar dari file? (Tidak: kamera)", "", 23);
        }
       }


    public final void onLeft()
    {

        this.active = false;
        this.clearMenus();
    }

    public final void onSelect()
    {
        // handle select/exit
        if (this.inSubmenu) {
            this.exitMenu();
        } else {
            // contact list
            this.app.removeScreen("RosterCanvas2", true);
            this.app.focusLast();
        }

    }

    public final void onHide()
    {
          if (inSubmenu)
          {
              // A submenu is entered as with the right key, which also sets the trust caption.
              if (currentMenu.first.hasSubmenu()) onUp();
              else activateSelected();
          }
          else
          {
              // determine if we need to add unread threads
              if (MessageManager.getInstance().hasUnread())
              {
                  // The unread tab is rebuilt each time the root menu opens, so stale threads
                  // never stay listed; with no unread messages it is removed.
                  rootMenu.insert(unreadTab, 0);
                  if (unreadTab.submenu != null) unreadTab.submenu.removeAll();

                  // build a menu of line items..
                  String[] gThreadKeys = MessageManager.getInstance().getUnreadKeys();
                  for (int i = 0; i < gThreadKeys.length; i++)
                  {
                      // add to tab
                      String threadTitle = gThreadKeys[i];
                      RosterContact c = RosterStore.getInstance().getItem(threadTitle);

                      String displayTitle = c.displayName;
                      if (displayTitle == null || displayTitle.length() == 0){
                          // Without a display name, the part of the name before "@" is shown. This
                          // assumes the name contains "@"; if it doesn't, indexOf returns -1 and
                          // substring throws.
                          displayTitle = c.name.substring(0, c.name.indexOf("@"));
                      }
                      unreadTab.addSubmenuItem(new MenuItem("unread-msg-" + gThreadKeys[i],
                              displayTitle));
                  } // end-iterate through threads that are unread
              } // end-if we actually have unread msgs
              else
              {
                  // no unread messages, drop the unread tab

                  rootMenu.remove(unreadTab);
                  if (unreadTab.submenu != null) unreadTab.submenu.removeAll();

              } // if we need to remove from the tab listing


              openRoot();

              // SPECIAL CASE... Update selected name if tabs are shown!
              if (tabsShown)
              {
                  // get new name from selectedIndex
                  updateSelectedName();
              }

          }
    }

    public final void onKey(int keyname)
    {
        int h = app.screenHeight;

        this.setSize(this.app.screenWidth, h);
        this.setPosition(0, 0);
    }

    public final void onBack()
    {
        this.setSize(40, 40);
        scrollOffset = this.app.layoutX;
        pendingScroll = this.app.layoutY;
        this.setPosition(scrollOffset, pendingScroll);

    }

    private void updateSelectedName()
    {
        // Without a contact at the selected row there is nothing to select, and selectedName keeps
        // its old value.
        if (selectedIndex < getVisibleCount())
        {
            MemberList group = (RosterStore.getInstance().getGroup(tabOffset));
            selectedName = ((RosterContact) group.members.elementAt(selectedIndex)).name;
        }
    }

    // return the number of groups (tabs) to list on the canvas
    private static int getGroupCount()
    {
        RosterStore store = RosterStore.getInstance();
        return store.getGroupCount();
    }

    // number of contacts shown in the current tab; when only online ones
    // are shown, counts up to the first offline contact
    private int getVisibleCount()
    {
        // Visible count relies on the members being sorted with offline contacts last; it counts
        // up to the first offline entry only.
        MemberList group = RosterStore.getInstance().getGroup(tabOffset);
        // No group under the tab (none yet, or it was dropped) shows no contact.
        if (group == null) return 0;
        Vector v = group.members;
        int size = v.size();
        // showOnline false means only online contacts are counted; onDown at index 0 toggles this
        // flag.
        if (this.showOnline == false)
        {
            int c = 0;
            for (int i = 0; i < size; i++)
            {
                RosterContact contact = (RosterContact) v.elementAt(i);
                boolean offline = contact.isOfflineSorted();
                if (offline == true) break;
                c++;
            }
            size = c;
        }
        return size;
    }

    private void paintTabs(Graphics g)
    {

        // get tab data
        MemberList group = (RosterStore.getInstance().getGroup(tabOffset));
        Vector groupData = group.members;
        int cc = getVisibleCount();
        // With an empty visible tab nothing is painted, and paintHighlight is not reached, so it
        // never reads a stale or null selectedItem.
        if (cc > 0)
        {
        // A tab that shrank under the selection moves it to its last row.
        if (selectedIndex >= cc) selectedIndex = cc - 1;
        int off;
        RosterContact item = null;
        int fh;// tab height, at least the fold image height
        fh = foldImage.getHeight();
        if (fh < Theme.mediumBoldFont.getHeight() + 4)
        {
            fh = Theme.mediumBoldFont.getHeight() + 4;
        }
        int x = listLeft + 6;
        int iw = listWidth - 2 - 4;
        int y = listTop + fh;
        int ih = listHeight - fh - 8;
        g.setColor(0x666666);
        g.drawRect(x, y, iw - 6, ih);
        g.clipRect(x - 1, y - 2, iw, ih + 2);
        for (int i = 0; i < cc; i++)
        {
            // The row position uses the same scroll offset as the check in paintIfDirty, so the
            // two computations have to stay in step or the highlight drifts away from its row.
            off = listScrollY + y + (rowHeight * i);
            item = (RosterContact) groupData.elementAt(i);
            if (selectedIndex == i)
            {
                selectedItem = item;
            }

            // skip rows scrolled above the list, stop below it
            if (off >= y)
            {
                // The loop stops once a row begins a full row height below the list bottom; later
                // rows cannot be visible.
                if (off - rowHeight >= listTop + ih)
                {
                    break;
                }
                // The selected row is not drawn here; only its Y is recorded, and paintHighlight
                // draws it on top once the loop is done.
                if (selectedIndex == i){
                    this.highlightY = off;
                }else {
                    if (item.isOfflineSorted())
                    {
                        g.setColor(theme.getInt("ROSTER_ITEM_OFFLINE"));
                    }
                    else
                    {
                        g.setColor(theme.getInt("ROSTER_ITEM_ONLINE"));
                    }

                    g.setFont(Theme.monospaceFont);
                    g.drawString(item.getDisplayName(), (x) +  23, off + rowHeight / 3,
                          Graphics.LEFT | Graphics.TOP);
                    // draw avatar image
                    int aX = listWidth - avatarImage.getWidth() - 10;
                    int aY = off + rowHeight / 4;

                    if (item.offlineIcon != null && controller.showAvatar == true)
                    {
                        aX = listWidth - item.offlineIcon.getWidth() - 7;
                        // Paint an avatar box around the image, much like an icq frame
                        g.setColor(theme.getInt("IMAGE_FRAME_FILL"));
                        g.fillRect(aX - 2, aY - 2, item.offlineIcon.getWidth() + 3,
                                item.offlineIcon.getHeight() + 3);

                        g.setColor(theme.getInt("IMAGE_FRAME_BORDER"));
                        g.drawRect(aX - 2, aY - 2, item.offlineIcon.getWidth()
                                + 3, item.offlineIcon.getHeight() + 3);

                        g.drawImage(item.offlineIcon, aX, aY,
                                Graphics.LEFT | Graphics.TOP);

                    } else
                    {
                        // Paint an avatar box around the default image, much like an icq frame
                        g.setColor(theme.getInt("IMAGE_FRAME_FILL"));
                        g.fillRect(aX - 2, aY - 2, avatarImage.getWidth() + 3, avatarImage
                                .getHeight() + 3);

                        g.setColor(theme.getInt("IMAGE_FRAME_BORDER"));
                        g.drawRect(aX - 2, aY - 2, avatarImage.getWidth() + 3,
                                avatarImage.getHeight() + 3);

                        g.drawImage(avatarImage, aX, aY,
                                Graphics.LEFT | Graphics.TOP);
                    }

                    StatusIconSet.getInstance().paintStatus(item, g, x + 4, off + 2, controller.session.domain);
                    paintStatusIcon(item, g, aX -17, off + 3);
                }
            } // end-if row/offset is within our visible bounds.
        }
        // DRAW SCROLLBAR HERE
        int totalVisible = cc;
        // With one contact or none there is nothing to scroll, and skipping the bar also avoids
        // dividing by totalVisible.
        if (totalVisible > 1)
        {
            int pageHeight = ih;
            // Thumb position is proportional to the selected index. Example: ih 200 and 10 visible
            // contacts put index 4 at 4*200/10 = 80 pixels down, with a thumb 200/10 = 20 pixels
            // high.
            int offY = (selectedIndex * pageHeight) / totalVisible;
            int barY = y + 2;
            int offX = listWidth - 6;
            int barHeight = pageHeight / totalVisible;
            g.setColor(theme.getInt("SCROLLBAR_FILL"));
            g.fillRect(offX, barY, 4, pageHeight);
            ImageUtil.drawBorder(offX, barY + offY, 4, barHeight, theme
                    .getInt("SCROLLBAR_FILL_GRAD1"), theme.getInt("SCROLLBAR_FILL_GRAD2"), 5, g);
        }
        paintHighlight(g);// put up top above the listing
        g.setClip(0, 0, this.app.screenWidth, this.app.screenHeight);
        }
    }

    public final void onMenuKey()
    {
        // Focused again, the roster fills the screen that onBack had shrunk to a tile.
        onKey(0);
        loadSprites();
        // The highlight is 25 pixels narrower than the screen and 5 pixels taller than a row. The
        // shadow is 2 pixels narrower than the highlight.
        highlightImage = ImageUtil.createGradientFrame(this.app.screenWidth- 25, rowHeight + 5,
                theme.getInt("HIGHLIGHT_GRAD1"), theme.getInt("HIGHLIGHT_GRAD2"));

        headerHeight = 45;
        // The header grows to fit the own avatar plus 5 pixels; listTop in initFields depends on
        // this height.
        if (controller.myAvatar != null) headerHeight = controller.myAvatar.getHeight() + 5;
            headerImage = ImageUtil.createVerticalGradient(this.listWidth, headerHeight, theme.getInt("ROSTER_H_GRAD1"),
                theme.getInt("ROSTER_H_GRAD2"), 5);

        //shadow
        int aw = highlightImage.getWidth()-(0x1 << 1);
        int ah = 4;
        int color = 0x77777777;
        shadowImage = ImageUtil.createFilledImage(aw,ah,color);
    }

    private void initFields()
    {
        this.rootMenu = new NodeList(0, 0);
        this.currentMenu = rootMenu;
        this.controller = AppController.getInstance();

        // The list is inset 4 pixels on each side: width minus 8.
        listLeft = left + 4;
        listWidth = width - (0x1 << 3);
        // images and header height
        onMenuKey();
        listTop = top + headerHeight + 10;
        // The list fills the rest of the canvas below the header, minus a 4 pixel bottom margin.
        listHeight = this.height - listTop - 4 + top;
    }

    private void loadSprites()
    {
        // The sprite is created and then discarded; only the images below are kept.
        new Sprite(ImageCache.getInstance().loadImage("cht"), 12, 12);
        this.avatarImage = ImageCache.getInstance().loadImage("avatar");
        this.envelopeImage = ImageCache.getInstance().loadImage("envelope");
        this.foldImage = ImageCache.getInstance().loadImage("fold");
        this.newChatImage = ImageCache.getInstance().loadImage("newcht");
    }

    public final void onRight()
    {
        width = this.app.screenWidth - 25;
        height = this.app.screenHeight - 35;
    }

    /**
     * A null group is skipped, but an out of range selectedIndex still throws from elementAt.
     */
    private void openSelectedChat()
    {
        MemberList group = RosterStore.getInstance().getGroup(tabOffset);
        if (group != null)
        {
            RosterContact item = (RosterContact) group.members.elementAt(selectedIndex);
            openChat(item.name);
        }
    }

    private void openChat(String jid)
    {
        // std chat, add to thread
        ChatHistory thread = MessageManager.getInstance().getOrCreateThread(jid, "");
        int threadIndex = MessageManager.getInstance().indexOfThread(thread);
        controller.showChatCanvas(); // make screen visible

        // The chat screen may not exist yet; when it does, it is pointed at the thread that was
        // just opened.
        ChatView chatView = (ChatView) this.app.getScreen("ChatCanvas");
        if (chatView != null)
        {
            // If we have the screen active already.
            chatView.chatIndex = threadIndex;
        }

        // Opening a tracked chat marks it read and refreshes the ticker, so the envelope icon goes
        // away.
        if (MessageManager.getInstance().isTracked(jid))
        {
            // we need to flag the chat thread as read
            MessageManager.getInstance().markRead(jid);
            AppController.getInstance().updateTicker();
        }
    }

    private void paintHighlight(Graphics g)
    { // paint selected draw boxes..
        int hx = listLeft + 5;
        int hy = highlightY - 3;
        g.setClip(hx, hy - 3, highlightImage.getWidth()+3,highlightImage.getHeight()+6);

        // draw drop shadow
        g.drawImage(shadowImage, hx + 4, hy - 2 + highlightImage.getHeight(), Graphics.LEFT | Graphics.TOP);

        // draw main highlight
        g.drawImage(highlightImage, hx + 2, hy, Graphics.LEFT | Graphics.TOP);

        g.setColor(theme.getInt("ROSTER_ITEM_HIGHLIGHT"));
        g.setFont(Theme.mediumBoldFont);

        // Offline contacts are highlighted in small italic with the offline color.
        if (selectedItem.isOfflineSorted())
        {
            g.setFont(Theme.smallItalicFont);
            g.setColor(theme.getInt("ROSTER_ITEM_OFFLINE"));
        }
        g.drawString(selectedItem.getDisplayName(), hx + 4 + StatusIconSet.getInstance().defaultIcon.getWidth(), hy + 2,
                Graphics.LEFT | Graphics.TOP);

        // paint the secondary text
        g.setFont(Theme.monospaceFont);

        String line = this.selectedItem.rawId;
        int lineWidth = g.getFont().stringWidth(line);
        int iconWidth = avatarImage.getWidth();
        if (selectedItem.offlineIcon != null) {
                    iconWidth = selectedItem.offlineIcon.getWidth();
        }
        // need to calculate area needed to show scroller
        if( lineWidth > highlightImage.getWidth() -iconWidth - 6)
        {
          // move our x position one to the left.
          // loop back to the size of the jid
          if (hx + 5 <  nameX + lineWidth) nameX --;
          else nameX = hx + highlightImage.getWidth();
        }else{
          // reset position to default
          nameX = hx + 5;
        }

       SpriteTags.getInstance().drawTagged(line, nameX+5,hy + rowHeight / 2 + 5, g);

       // paint light box around avatar
       int aX = hx + highlightImage.getWidth() - 20;
       int aY = highlightY + (highlightImage.getHeight() - avatarImage.getHeight()) / 2;
       if (selectedItem.offlineIcon != null && controller.showAvatar == true)
       {
           aX = listWidth - selectedItem.offlineIcon.getWidth() - 6;
           aY = highlightY + (highlightImage.getHeight() - selectedItem.offlineIcon.getHeight()) / 2;
           int iconW = selectedItem.offlineIcon.getWidth();
           int iconH = selectedItem.offlineIcon.getHeight();
           // Paint an avatar box around the image, much like an icq frame
           g.setColor(theme.getInt("IMAGE_FRAME_FILL"));
           g.fillRect(aX - 2, aY - 2, iconW + 3, iconH + 3);

           g.setColor(theme.getInt("IMAGE_FRAME_BORDER"));
           g.drawRect(aX - 2, aY - 1, iconW + 3, iconH + 3);

           g.drawImage(selectedItem.offlineIcon, aX, aY,
                   Graphics.LEFT | Graphics.TOP);

       } else
       {
           g.setColor(theme.getInt("IMAGE_FRAME_FILL"));
           g.fillRect(aX - 2, aY - 2, avatarImage.getWidth() + 3, avatarImage
                   .getHeight() + 3);

           g.setColor(theme.getInt("IMAGE_FRAME_BORDER"));
           g.drawRect(aX - 2, aY - 1, avatarImage.getWidth() + 3,
                   avatarImage.getHeight() + 3);

           g.drawImage(avatarImage, aX, aY,
                   Graphics.LEFT | Graphics.TOP);
       }
       StatusIconSet.getInstance().paintStatus(selectedItem, g, (hx + 3), (hy - 3), controller.session.domain);
       paintStatusIcon(selectedItem, g,aX - 17, aY);
       g.setClip(0, 0, this.app.screenWidth, this.app.screenHeight);
    }

    private void paintStatusIcon(RosterContact item, Graphics g, int x, int y)
    {
        String jid = item.name;
        if (MessageManager.getInstance().isTracked(jid))
        {
            // Read threads show the new chat icon 3 pixels further left; unread threads show the
            // envelope.
            if (MessageManager.getInstance().isRead(jid) == true)
            {
                g.drawImage(newChatImage, x-3, y, Graphics.LEFT | Graphics.TOP);
            } else
            {
                g.drawImage(envelopeImage, x, y, Graphics.LEFT | Graphics.TOP);
            }
        }
    }
}
