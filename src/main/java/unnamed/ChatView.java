/*
 * Shows one conversation at a time from the MessageManager threads. It appears either as a 40 by
 * 40 icon parked at the app's layout slot or, when active, as a near full-screen panel with a
 * contact header and a scrolling list of message blocks. Each active paint reads the thread at
 * chatIndex and copies three values into fields: its unreadCount (used as the selected message),
 * its highlightCount (the first message drawn) and its message count. paintMessages then lays out
 * the blocks and may move highlightCount to keep the selection in view. Key handlers change
 * chatIndex or those thread counters, or hand off to the inherited menu while inSubmenu is set.
 * Text entry goes through a reused TextBox whose commands commandAction handles.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class ChatView extends MenuScreen implements CommandListener {
    public Image avatar;
    public RosterContact currentContact;
    /**
     * paintMessages leaves this at the index of the last message block it drew
     * before running out of room.
     */
    public int lastDrawnMessage;
    public int lineCount;  // number of messages in the current conversation
    public int chatIndex;

    /**
     * Vertical offset, zero or negative, added to the first block's y while a selected message is
     * taller than the box; onClear lowers it and onDown raises it by one font height.
     */
    public int overflowScroll = 0;
    /**
     * Set by paintMessages when the selected message alone cannot fit in the box; while set,
     * onClear and onDown scroll overflowScroll instead of moving the selection.
     */
    public boolean overflowing = false;
    /**
     * Thread cached by the last active paint that had threads; onDown writes its visible flag, so
     * it relies on such a paint having run.
     */
    public ChatHistory currentChat;
    /**
     * Index of the selected message, mirrored from the thread's unreadCount, which the key
     * handlers step.
     */
    public int selectedLine;
    public TextBox inputBox;
    public String currentName;

    /**
     * Left x of the contact id line; paint moves it one pixel left per frame when the id is too
     * wide to fit.
     */
    public int textX;
    public int boxLeft;
    /**
     * boxTop and boxHeight are recomputed by every active paint for the message box; boxTop then
     * includes the 2-pixel inset added just before paintMessages.
     */
    public int boxTop;
    public int boxWidth;
    public int boxHeight;
    
    public List listBox;

    public AppController chatController;
    public MessageManager chatStore;

    public ChatView(int x, int y, int w, int h) {
        super(x, y, w, h);
        initState();
    }

    public final void onBlur() {
        super.onBlur();
    }

    public final void paintIfDirty(Graphics g) {
        super.paintIfDirty(g);

        if (isActive()) {
            g.setColor(theme.getInt("CHAT_BG_FILL"));
            g.fillRoundRect(left + 0, top + 0, width, height, 5, 5);

            boxLeft = left + 5;
            boxWidth = width - 10;

            int y = top + 5;
            // Header box height is two font lines plus 4: with a 12-pixel font, h = 24 - 4 + 8 =
            // 28.
            int h = (Theme.monospaceFont.getHeight() * 2) - 4 + 8;

            g.setColor(theme.getInt("CHAT_FILL1"));
            g.fillRect(boxLeft - 2, y - 2, boxWidth + 4, h + 4);

            g.setColor(theme.getInt("CHAT_FILL2"));
            g.fillRect(boxLeft, y, boxWidth, h);

            g.setColor(theme.getInt("CHAT_BORDER"));
            g.drawRect(boxLeft, y, boxWidth - 1, h - 1);

            // The message box fills what the header leaves: with h = 28, boxTop = top + 43 and
            // boxHeight = height - 50.
            boxHeight = (height - 2) - (h + 20);
            boxTop = (y + h + 10);

            
            g.setColor(theme.getInt("CHAT_FILL1"));
            g.fillRect(boxLeft - 2, boxTop - 2, boxWidth + 4, boxHeight + 4);

            g.setColor(theme.getInt("CHAT_FILL2"));
            g.fillRect(boxLeft, boxTop, boxWidth, boxHeight);

            g.setColor(theme.getInt("CHAT_BORDER"));
            g.drawRect(boxLeft, boxTop, boxWidth - 1, boxHeight - 1);

            int threadCount = chatStore.getThreadCount();
            if (threadCount > 0) {
                g.setColor(theme.getInt("CHAT_TRIANGLE"));
                int leftArrowX = boxLeft - 2;
                int leftArrowY = boxTop - 10;
                // The left triangle appears only when an earlier thread exists and the right one
                // only when a later one does, matching the bounds onFire and onUp keep.
                if (chatIndex != 0) {
                    g.fillTriangle(leftArrowX, leftArrowY + 5, leftArrowX + 5, leftArrowY, leftArrowX + 5, leftArrowY + 10);
                }
                
                int rightArrowX = boxLeft + boxWidth - 4;
                if (chatIndex < threadCount - 1) {
                    g.fillTriangle(rightArrowX + 5, leftArrowY + 5, rightArrowX, leftArrowY, rightArrowX, leftArrowY + 10);
                }

                // Thread state is reread on every paint, so changes the key handlers make to
                // unreadCount and highlightCount show on the next frame.
                currentChat = chatStore.getThreadAt(chatIndex);
                selectedLine = currentChat.unreadCount;
                lineCount = currentChat.getMessageCount();
                lastDrawnMessage = currentChat.highlightCount;

                String name = currentChat.name;
                currentContact = RosterStore.getInstance().getItem(name);

                int avatarXOffset = avatar.getWidth();
                
                // The contact's offlineIcon replaces the default avatar only when avatars are shown,
                // and the text offset follows whichever image is drawn.
                if (currentContact.offlineIcon != null && chatController.showAvatar) {
                    avatarXOffset = currentContact.offlineIcon.getWidth();
                }

                g.setFont(Theme.smallBoldFont);
                g.setColor(theme.getInt("CHAT_INFO_TEXT"));

                g.drawString(currentContact.getDisplayName(), boxLeft + 5 + avatarXOffset, y + 3, Graphics.TOP | Graphics.LEFT);
                g.setFont(Theme.monospaceFont);
                
                int jidWidth = g.getFont().stringWidth(currentContact.rawId);
                
                // A raw id wider than the space beside the avatar scrolls as a marquee: textX
                // drops by one per paint until the id's right end passes boxLeft + 5, then jumps
                // to the box's right edge. A short id stays fixed beside the avatar.
                if (jidWidth > boxWidth - avatarXOffset - 6) {
                    if (boxLeft + 5 < textX + jidWidth) {
                        textX--;
                    } else {
                        textX = boxLeft + boxWidth;
                    }
                } else {
                    textX = boxLeft + 5 + avatarXOffset;
                }

                // top part clip
                g.clipRect(boxLeft, y, boxWidth, h);
                SpriteTags.getInstance().drawTagged(currentContact.rawId, textX, y + 3 + Theme.smallBoldFont.getHeight(), g);
                // The clip is reset to the whole screen so the avatar and status icon are not cut
                // by the header clip.
                g.setClip(0, 0, this.app.screenWidth, this.app.screenHeight);

                if (currentContact.offlineIcon != null && chatController.showAvatar) {
                    g.drawImage(currentContact.offlineIcon, boxLeft + 2, y + 3, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(avatar, boxLeft + 2, y + 3, Graphics.TOP | Graphics.LEFT);
                }
                StatusIconSet.getInstance().paintStatus(currentContact, g, width - 30, y, chatController.session.domain);

                // The message area is clipped 2 pixels inside the box so blocks scrolled past
                // either end do not paint over the frame.
                boxTop += 2;
                g.setClip(boxLeft + 2, boxTop, boxWidth - 4, boxHeight - 4);
                paintMessages(g);
            } else {
                // With no thread at all, only a centered notice is drawn.
                g.setFont(Theme.monospaceFont);
                int textWidth = g.getFont().stringWidth("Tidak ada PV");
                g.setColor(theme.getInt("CHAT_INFO_TEXT"));
                g.drawString("Tidak ada PV", (width - textWidth) / 2, height / 2, Graphics.TOP | Graphics.LEFT);
            }

            g.setClip(0, 0, this.app.screenWidth, this.app.screenHeight);
            if (inSubmenu) {
                drawMenu(g, left, null);
            }
        } else {
            // Inactive: the view collapses to a 40 by 40 icon at the app's current layout slot,
            // and advanceLayout moves that slot on so the next collapsed screen takes the
            // following one.
            this.scrollOffset = this.app.layoutX;
            this.pendingScroll = this.app.layoutY;
            setPosition(scrollOffset, pendingScroll);
            this.app.advanceLayout();
            setSize(40, 40);

            g.drawImage(this.background, left + 8, top + 8, Graphics.TOP | Graphics.LEFT);
        }

        onBlur();
    }

    private void paintMessages(Graphics g) {
        g.setFont(Theme.monospaceFont);
        // Each text line takes at least 16 pixels, so block heights do not shrink with small
        // fonts.
        int msgLineHeight = g.getFont().getHeight();

        if (msgLineHeight <= 16) {
            msgLineHeight = 16;
        }
        
        // The empty notice is centered on the whole view, not on the message box.
        if (lineCount <= 0) {
            String text = "Tidak ada pesan";
            g.setFont(Theme.monospaceFont);

            int textWidth = g.getFont().stringWidth(text);
            g.setColor(theme.getInt("CHAT_INFO_TEXT"));
            g.drawString(text, (width - textWidth) / 2, height / 2, Graphics.TOP | Graphics.LEFT);
            return;
        }

        // overflowScroll shifts every block up while a tall selected message is being scrolled.
        int blockY = overflowScroll + boxTop;

        // Drawing starts at the thread's highlightCount, which acts as the first visible message
        // and is moved by this loop and by onDown.
        for (int lineIndex = currentChat.highlightCount; lineIndex < lineCount; lineIndex++) {
            ChatMessage message = currentChat.getMessage(lineIndex);
            boolean fromThem = true;

            // A message counts as outgoing when its sender name contains the controller's
            // senderName.
            if (message.senderName.indexOf(chatController.senderName) != -1) {
                fromThem = false;
            }

            String[] lines = message.lines;
            // The selected message shows all its lines; the others are cut to three.
            int shownLines = lines.length;

            if (selectedLine == lineIndex) {
                g.setColor(theme.getInt("CHAT_BOX_FILL_HIGHLIGHTED"));
                // If the selected block would end below the box, the window top moves down one
                // message and drawing restarts from it on a cleared box; continue adds one to
                // lineIndex, which then equals the new highlightCount. When the selected message
                // is already at the top it cannot fit at all, so overflowing is set instead.
                if (blockY + (shownLines * msgLineHeight) + 4 > boxHeight + top + msgLineHeight) {
                    if (currentChat.highlightCount != selectedLine) {
                        blockY = overflowScroll + boxTop;
                        lineIndex = currentChat.highlightCount;
                        currentChat.highlightCount++;
                        g.setColor(theme.getInt("CHAT_BOX_FILL_NORMAL"));
                        g.fillRect(boxLeft, boxTop, boxWidth, boxHeight - 4);
                        continue;
                    }

                    overflowing = true;
                } else {
                    // Once the selected block fits, scrolling state is reset; if it had been
                    // overflowing, onClear moves the selection on, so scrolling past a tall
                    // message continues onto the following one.
                    boolean hadOverflow = false;
                    if (overflowing) {
                        hadOverflow = true;
                    }

                    overflowScroll = 0;
                    overflowing = false;
                    if (hadOverflow) {
                        onClear();
                    }
                }
            } else {
                if (shownLines > 3) {
                    shownLines = 3;
                }

                g.setColor(theme.getInt("CHAT_BOX_FILL_NORMAL"));
            }
            
            // Blocks are 10 pixels narrower than the box, leaving room for the scrollbar on the
            // right.
            int blockHeight = shownLines * msgLineHeight;
            int blockWidth = boxWidth - 10;
            int blockX = boxLeft + 2;

            g.fillRect(blockX, blockY, blockWidth, blockHeight);
            g.setColor(theme.getInt("CHAT_BOX_BORDER"));
            g.drawRect(blockX, blockY, blockWidth, blockHeight);
            g.setColor(theme.getInt("CHAT_BOX_SHADOW"));
            g.drawLine(blockX + 2, blockY + blockHeight + 1, blockX + blockWidth - 2, blockY + blockHeight + 1);

            if (fromThem) {
                g.setColor(theme.getInt("CHAT_TEXT_INCOMING"));
            } else {
                g.setColor(theme.getInt("CHAT_TEXT_OUTGOING"));
            }

            g.setFont(Theme.monospaceFont);

            for (int lineNum = 0; lineNum < shownLines; lineNum++) {
                String line = lines[lineNum];
                SpriteTags.getInstance().drawTagged(line, boxLeft + 5, blockY + 2 + (msgLineHeight * lineNum), g);
            }

            // The 4-pixel gap between blocks also holds the shadow line.
            blockY += blockHeight + 4;
            lastDrawnMessage = lineIndex;

            // Stops once the next block would start below the view's height, leaving
            // lastDrawnMessage at the last block drawn.
            if (blockY > height) {
                break;
            }
        }

        // A selection below the last drawn block pushes the window forward for the next paint:
        // with selectedLine 7 and lastDrawnMessage 5, extra is 2 and highlightCount grows by 3.
        if (selectedLine > lastDrawnMessage) {
            int extra = selectedLine - lastDrawnMessage;
            lastDrawnMessage += extra;
            currentChat.highlightCount += extra + 1;
        }

        // The thumb's position and height are proportional to the selection: a 200-pixel track
        // with 10 messages and selection 3 gives a 20-pixel thumb at offset 60.
        if (lineCount > 1) {
            int scrollbarHeight = boxHeight - 4;
            int scrollY = (selectedLine * scrollbarHeight) / lineCount;
            int scrollX = boxLeft + boxWidth - 6;
            int scrollHeight = scrollbarHeight / lineCount;

            g.setColor(theme.getInt("SCROLLBAR_FILL"));
            g.fillRect(scrollX, boxTop, 4, scrollbarHeight);

            ImageUtil.drawBorder(
                    scrollX,
                    boxTop + scrollY,
                    4,
                    scrollHeight,
                    theme.getInt("SCROLLBAR_FILL_GRAD1"),
                    theme.getInt("SCROLLBAR_FILL_GRAD2"),
                    5,
                    g
            );
        }
    }

    private String getCurrentName() {
        ChatHistory thread = MessageManager.getInstance().getThreadAt(chatIndex);
        return thread.name;
    }

    /**
     * onFire steps to the previous thread and onUp to the next, each kept within the thread range;
     * a newly shown unread thread is marked read and the ticker is refreshed.
     */
    public final void onFire() {
        if (inSubmenu) {
            leaveSelected();
        } else if (chatIndex > 0) {
            chatIndex--;
            ChatHistory thread = MessageManager.getInstance().getThreadAt(chatIndex);
            currentName = thread.name;

            if (!MessageManager.getInstance().isRead(currentName)) {
                MessageManager.getInstance().markRead(currentName);
                AppController.getInstance().updateTicker();
            }
        }
    }

    public final void onUp() {
        if (inSubmenu) {
            enterSelected();
        } else if (chatIndex < getChatCount() - 1) {
            chatIndex++;
            
            ChatHistory thread = MessageManager.getInstance().getThreadAt(chatIndex);
            currentName = thread.name;

            if (!MessageManager.getInstance().isRead(currentName)) {
                MessageManager.getInstance().markRead(currentName);
                AppController.getInstance().updateTicker();
            }
        }
    }

    /**
     * Moves the selection one message earlier. While overflowing, it instead scrolls the tall
     * message back toward its start by one font line; once that scroll is back at zero, overflow
     * is cleared and the call repeats once as a normal step.
     */
    public final void onDown() {
        if (inSubmenu) {
            selectPrevious();
        } else {
            if (overflowing) {
                if (overflowScroll < 0) {
                    overflowScroll += Theme.monospaceFont.getHeight();
                } else {
                    overflowing = false;
                    onDown();
                }
            } else if (selectedLine > 0 && lineCount > 0) {
                // The thread's unreadCount holds the selection; when it moves above the first
                // drawn message, highlightCount follows it so the selection stays in view.
                ChatHistory history = chatStore.getThreadAt(chatIndex);
                history.unreadCount--;
                selectedLine = history.unreadCount;

                if (selectedLine < chatStore.getThreadAt(chatIndex).highlightCount) {
                    chatStore.getThreadAt(chatIndex).highlightCount = selectedLine;
                }
            }

            // The visible flag is cleared whenever the selection is off the thread's last message;
            // onClear sets it again on reaching that message.
            int threadCount = chatStore.getThreadAt(chatIndex).getMessageCount();
            if (selectedLine != threadCount - 1) {
                currentChat.visible = false;
            }
        }
    }

    /**
     * Moves the selection one message later, stopping at the last; while overflowing it scrolls
     * the content up by one font line instead.
     */
    public final void onClear() {
        if (inSubmenu) {
            selectNext();
        } else {
            if (overflowing) {
                overflowScroll -= Theme.monospaceFont.getHeight();
            } else {
                int threadCount = chatStore.getThreadAt(chatIndex).getMessageCount();
                
                if (selectedLine < threadCount - 1) {
                    ChatHistory history = chatStore.getThreadAt(chatIndex);
                    history.unreadCount++;

                    selectedLine = history.unreadCount;
                    if (selectedLine == threadCount - 1) {
                        history.visible = true;
                    }
                }
            }
        }
    }

    public final void onShow() {
        if (inSubmenu) {
            activateSelected();
        } else {
            showInputBox();
        }
    }

    private void showInputBox() {
        if (inputBox == null) {
            // Created once and reused until BACK or onLeft clears it; holds up to 300
            // characters.
            inputBox = new TextBox("Chat", "", 300, TextField.ANY);
            // commandAction tells the OK commands apart by label: Kirim, Salin and Tempel have
            // their own branches, and any other OK command, the fourth one here, opens the icon
            // list.
            inputBox.addCommand(new Command("Kirim", "Kirim", Command.OK, 1));
            inputBox.addCommand(new Command("Kembali", "Kembali", Command.BACK, 1));
            inputBox.addCommand(new Command("Masukkan", "Masukkan ikon", Command.OK, 1));
            inputBox.addCommand(new Command("Salin", "Salin", Command.OK, 1));
            inputBox.addCommand(new Command("Tempel", "Tempel", Command.OK, 1));
            inputBox.setCommandListener(this);
        }

        chatController.showDisplayable(inputBox);
    }

    public final void onHide() {
        if (inSubmenu) {
            activateSelected();
        } else {
            openRoot();
        }
    }

    private void closeChat() {
        AppController.getInstance().updateTicker();
        app.removeScreen(title, true);
        app.focusLast();
    }

    public final void onSelect() {
        if (inSubmenu) {
            exitMenu();
        } else {
            closeChat();
        }
    }

    /**
     * Must run before the first paint, which reads chatStore, chatController and avatar; the 70%
     * boxHeight set here lasts only until an active paint recomputes it.
     */
    private void initState() {
        chatController = AppController.getInstance();
        chatStore = MessageManager.getInstance();
        chatIndex = 0;
        currentName = AppController.getInstance().senderName;
        boxHeight = height * 70 / 100;
        rootMenu = new NodeList(0, 0);
        currentMenu = rootMenu;
        loadAvatar();
    }

    public final void onMenuClosed() {
    }

    public final void onRight() {
    }

    public final void onKey(int keyname) {
    }

    private void loadAvatar() {
        avatar = ImageCache.getInstance().loadImage("avatar");
    }

    /**
     * Dropping inputBox makes the next showInputBox build a fresh, empty box.
     */
    public final void onLeft() {
        active = false;
        inputBox = null;
    }

    public final void onMenuKey() {
        init();
    }

    /**
     * Handles commands from both the input TextBox and the icon List, telling them apart by the
     * displayable's type.
     */
    public void commandAction(Command c, Displayable s) {
        if (s instanceof TextBox) {
            if (c.getCommandType() == Command.OK) {
                // Sending skips empty text but still returns to the canvas and empties the reused
                // box, so sent text does not reappear.
                if (c.getLabel().equals("Kirim")) {
                    String text = inputBox.getString();
                    if (text.length() > 0) {
                        String name = getCurrentName();
                        chatController.onChatMessage(name, text);
                    }
                    chatController.initCanvas();
                    inputBox.setString("");
                } else if (c.getLabel().equals("Salin")) {
                    // The controller's title field serves as the clipboard that the paste branch
                    // reads.
                    chatController.title = inputBox.getString();
                    showInputBox();
                } else if (c.getLabel().equals("Tempel")) {
                    // The text is added at the end.
                    inputBox.insert(chatController.title, inputBox.size());
                    showInputBox();
                } else {
                    listBox = chatController.getIconList();
                    listBox.setCommandListener(this);
                    chatController.showDisplayable(listBox);
                }
            } else if (c.getCommandType() == Command.BACK) {
                // BACK discards the box, so its text is lost and the next open starts empty.
                inputBox = null;
                chatController.initCanvas();
            }
        } else if (s instanceof List) {
            if (c.getCommandType() == Command.BACK) {
                showInputBox();
            } else if (c.equals(List.SELECT_COMMAND)) {
                String selected = listBox.getString(listBox.getSelectedIndex());
                inputBox.insert(selected, inputBox.size());
                showInputBox();
            }
        }
    }

    /**
     * Expands to nearly full screen: on a 240 by 320 screen, w = 238 and h = 313, and the view is
     * centered at x = 1, y = 3.
     */
    public final void init() {
        int w = app.screenWidth - 2;
        int h = ((app.screenHeight * 98) / 100);
        int y = (app.screenHeight - h) / 2;
        int x = (app.screenWidth - w) / 2;

        setPosition(x, y);
        setSize(w, h);
    }

    // Shrinks the view back to its small popup form
    public final void onBack() {
        // Unlike the inactive paint path, this does not call advanceLayout.
        setSize(40, 40);
        scrollOffset = app.layoutX;
        pendingScroll = app.layoutY;
        setPosition(scrollOffset, pendingScroll);
    }

    private int getChatCount() {
        return chatStore.getThreadCount();
    }

    /**
     * The menu is closed before any action runs, so each branch starts with no submenu open.
     */
    public final void onItemChosen(MenuItem item) {
        exitMenu();
        String id = item.label;
        RosterContact buddy;

        if (id.equals("contactInfo")) {
            chatController.showContactInfo(currentContact);
            return;
        }

        if (id.equals("close")) {
            // Closing removes the thread under its roster item's name. The index then steps back
            // one so it stays in range. At index 0, the view closes only when no thread is left;
            // otherwise index 0 now shows the thread that followed.
            if (chatIndex < 0) {
                chatController.showRoster();
                closeChat();
            } else {
                ChatHistory thread = MessageManager.getInstance().getThreadAt(chatIndex);
                buddy = RosterStore.getInstance().getItem(thread.name);
                String name = buddy.name;

                MessageManager.getInstance().removeThread(name);
                if (chatIndex <= 0) {
                    if (getChatCount() == 0) {
                        chatController.showRoster();
                        closeChat();
                    }
                } else {
                    chatIndex--;
                }
            }
        } else if (id.equals("chat") || id.equals("chat1")) {
            showInputBox();
        } else if (id.equals("chatRoom")) {
            chatController.showChatRoom();
        } else if (id.equals("chathistory")) {
            // History is synced under the roster item's name, looked up from the thread name.
            ChatHistory thread = MessageManager.getInstance().getThreadAt(chatIndex);
            buddy = RosterStore.getInstance().getItem(thread.name);

            String name = buddy.name;
            chatController.syncChatHistory(name);
        }
    }

    public final void onSelectIndex(int i) {
    }
}
