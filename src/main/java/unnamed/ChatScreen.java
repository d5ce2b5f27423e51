/*
 * Draws one chat window on a canvas as a menu screen, plus the text box and colour and icon lists
 * used to send messages. While active, each paint draws a header with the selected pinned
 * conversation's name and a scrolling label, arrows to neighbouring conversations, and a clipped
 * box of message bubbles; while inactive, it shrinks to a 40x40 icon at the app's layout position.
 * Key callbacks either drive the open submenu or move between conversations (selectedIndex) and
 * messages (the group's unreadCount). Scroll state is shared: the group keeps the highlighted and
 * first-shown message indices, and the overflowScroll and wrapping fields link painting to the key
 * handlers.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class ChatScreen extends MenuScreen implements CommandListener {
    public TextBox textBox;
    public List iconList;
    public AppController controller;

    public int selectedIndex;
    public MessageManager conversations;

    public ContactGroup currentConversation; // group of the selected conversation
    /**
     * Index of the highlighted message, reloaded from the group's unreadCount on each paint.
     */
    public int highlightedLine;
    /**
     * Message count of the current conversation, reloaded on each paint.
     */
    public int lineCount;
    /**
     * Top of the message box, set during paint and raised 2 pixels before drawMessageLines reads
     * it.
     */
    public int boxY;
    /**
     * Zero or negative; onClear lowers it by one font height per press while wrapping, onDown
     * raises it back, and drawMessageLines adds it to every bubble's y.
     */
    public int boxX, boxHeight, boxWidth, overflowScroll = 0;
    public boolean wrapping = false; // set while the highlighted message is taller than the visible box
    /**
     * drawMessageLines leaves this at the index of the last message it laid out.
     */
    public int firstVisibleLine;

    /**
     * Label x position, kept between paints so a wide label moves one pixel per paint.
     */
    public int textX;
    /**
     * Message index used by the layout loop, kept as a field so the restart step can reset it.
     */
    public int lineIndex;

    public ChatScreen(int i, int j, int k, int l) {
        super(i, j, k, l);
        // init runs first so the controller, message manager and root menu exist before onFocus.
        init();
        onFocus();
    }

    @Override
	public final void onBlur() {
        super.onBlur();
    }

    @Override
	public final void paintIfDirty(Graphics g) {
        super.paintIfDirty(g);

        // Active screens draw the full chat view; inactive ones collapse to an icon.
        if (isActive()) {
            int leftArrowX, arrowY;
            int headerY;
            int headerHeight;
            int clipHeight;
            int rightArrowX;

            // Replaced at the box layout below whenever a conversation exists; the 70% value only
            // stays when there is none.
            boxHeight = height * 70 / 100;
            g.setColor(theme.getInt("CHAT_BG_FILL"));
            g.fillRoundRect(left + 0, top + 0, width, height, 5, 5);

            // With no pinned groups, only the centred notice text is drawn.
            if (conversations.pinnedGroups.size() > 0) {
                currentConversation = conversations.getPinnedGroup(selectedIndex);
                highlightedLine = currentConversation.unreadCount;
                lineCount = currentConversation.getMessageCount();
                firstVisibleLine = currentConversation.highlightCount;

                boxX = 5 + left;
                boxWidth = width - 12;

                headerY = top + 5;
                headerHeight = Theme.monospaceFont.getHeight() + 5;
                g.setColor(theme.getInt("CHAT_FILL1"));
                g.fillRect(boxX - 2, headerY - 2, boxWidth + 4, headerHeight + 4);
                g.setColor(theme.getInt("CHAT_FILL2"));
                g.fillRect(boxX, headerY, boxWidth, headerHeight);
                g.setColor(theme.getInt("CHAT_BORDER"));
                g.drawRect(boxX, headerY, boxWidth - 1, headerHeight - 1);

                String name = currentConversation.name;
                g.setFont(Theme.monospaceFont);
                // Worked example: boxWidth 168, boxX 5 and a name 40 pixels wide give offset 61,
                // so the name starts at x 66.
                int offset = (boxWidth - boxX - g.getFont().stringWidth(name)) / 2;
                g.drawString(name, boxX + offset, headerY + 3, Graphics.TOP | Graphics.LEFT);
                String label = currentConversation.label;
                int labelWidth = g.getFont().stringWidth(label);

                // a label wider than the box scrolls to the left
                if (labelWidth > boxWidth - 6)
                {
                    // Each paint moves the label one pixel left until its right end passes boxX +
                    // 5, then restarts it at the box's right edge; with boxX 5 and a 200-pixel
                    // label it keeps moving while textX > -190.
                    if (boxX + 5 < textX + labelWidth)
                    {
                        textX--;
                    }
                    else
                    {
                        textX = boxX + boxWidth;
                    }
                }
                else
                {
                    // A label that fits is pinned 5 pixels inside the box, which also resets any
                    // earlier scroll.
                    textX = boxX + 5;
                }
                g.setColor(0xffffff);
                g.drawString(label, textX, headerY + headerHeight, Graphics.TOP | Graphics.LEFT);

                // Example: height 200 and a 12-pixel font give headerHeight 17 and boxHeight 161.
                boxHeight = (height - 2) - (headerHeight + 20);
                boxY = 47 + top;
                g.setColor(theme.getInt("CHAT_FILL1"));
                g.fillRect(boxX - 2, boxY - 2, boxWidth + 4, boxHeight + 4);
                g.setColor(theme.getInt("CHAT_FILL2"));
                g.fillRect(boxX, boxY, boxWidth, boxHeight);
                g.setColor(theme.getInt("CHAT_BORDER"));
                g.drawRect(boxX, boxY, boxWidth - 1, boxHeight - 1);

                leftArrowX = boxX - 2;
                arrowY = top + 36;
                g.setColor(theme.getInt("CHAT_TRIANGLE"));
                // Each arrow only appears when a conversation exists on that side.
                if (selectedIndex != 0)
                {
                    g.fillTriangle(leftArrowX, arrowY + 5, leftArrowX + 5, arrowY, leftArrowX + 5, arrowY + 10);
                }
                rightArrowX = (boxX + boxWidth) - 4;
                if (selectedIndex < conversationCount() - 1)
                {
                    g.fillTriangle(rightArrowX + 5, arrowY + 5, rightArrowX, arrowY, rightArrowX, arrowY + 10);
                }
                boxY += 2;
                int clipWidth = boxWidth - 4;
                clipHeight = boxHeight - 4;
                // Bubbles that run past the box are cut here; drawMessageLines resets the clip to
                // the full screen when it has messages.
                g.setClip(boxX + 2, boxY, clipWidth, clipHeight);
                drawMessageLines(g);

                if (inSubmenu)
                {
                	// Drawn after the messages so the submenu lies over them.
                	drawMenu(g, left, null);
                }
            }
            else
            {
                g.setFont(Theme.monospaceFont);
                int textWidth = g.getFont().stringWidth("Anda belum masuk room");
                g.setColor(theme.getInt("CHATROOM_INFO_TEXT"));
                g.drawString("Anda belum masuk room", (width - textWidth) / 2, height / 2, Graphics.TOP | Graphics.LEFT);
            }
        }
        else
        {
            // Inactive: placed at the app's current layout slot before advanceLayout is called,
            // then drawn as a 40x40 icon.
            scrollOffset = app.layoutX;
            pendingScroll = app.layoutY;
            setPosition(scrollOffset, pendingScroll);
            app.advanceLayout();
            setSize(40, 40);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            g.drawImage(background, left + 8, top + 8, 20);
        }
        // Every paint ends with onBlur, which only forwards to the superclass.
        onBlur();
    }

    
	/**
	 * Lays out the messages from highlightCount, which is the first shown message, downwards. The
	 * highlighted message shows all its lines, and every other message shows at most two.
	 * overflowScroll shifts the whole list upward while an oversize highlighted message is being
	 * scrolled.
	 */
	private void drawMessageLines(Graphics g) {
		int lineHeight;
		int areaHeight;
		int y;
		int rowY;
		int rowHeight;
		g.setFont(Theme.monospaceFont);
		lineHeight = g.getFont().getHeight();
		// Rows are at least 16 pixels tall even with a smaller font.
		rowHeight = lineHeight <= 16 ? 16 : lineHeight;
		// No messages means no bubbles and no scrollbar.
		if (lineCount > 0) {
			rowY = overflowScroll + boxY;
			lineIndex = currentConversation.highlightCount;
			while (lineIndex < lineCount) {
				ChatMessage message = currentConversation.getMessage(lineIndex);
				message.senderName.indexOf(controller.senderName);
				int rows = message.lines.length;
				if (highlightedLine == lineIndex) {
					g.setColor(theme.getInt("CHAT_BOX_FILL_HIGHLIGHTED"));
					// Lower edge of the highlighted bubble, measured against top + rowHeight - 10;
					// e.g. rowY 60, 5 rows of 16, top 0 gives 140 - 6 = 134, compared with
					// boxHeight.
					int bottom = (rowY + rows * rowHeight) - ((top + rowHeight) - 10);
					if (bottom > boxHeight) {
						// The box is refilled to wipe bubbles already drawn, and lineIndex ends at
						// the new highlightCount, so layout restarts one message lower.
						if (currentConversation.highlightCount != highlightedLine) {
							// highlighted message does not fit: drop the top message and lay out again
							rowY = overflowScroll + boxY;
							lineIndex = currentConversation.highlightCount;
							currentConversation.highlightCount++;
							g.setColor(theme.getInt("CHAT_BOX_FILL_NORMAL"));
							g.fillRect(boxX, boxY, boxWidth, boxHeight - 4);
							lineIndex++;
							continue;
						} else {
							// The highlighted message is already first and still too tall, so
							// onClear and onDown scroll it through overflowScroll instead.
							wrapping = true;
						}
					} else {
						boolean wasWrapping = false;
						if (wrapping)
							wasWrapping = true;
						// Once the highlighted message fits, the overflow offset is dropped.
						overflowScroll = 0;
						wrapping = false;
						if (wasWrapping) {
							// With wrapping already false, onClear skips its scroll branch and
							// moves the highlight to the next message, if there is one and no
							// submenu is open.
							onClear();
						}
					}
				} else {
					// Non-highlighted bubbles are capped at two rows.
					rows = rows <= 2 ? rows : 2;
					g.setColor(theme.getInt("CHAT_BOX_FILL_NORMAL"));
				}
				areaHeight = rows * rowHeight;
				int messageWidth = boxWidth - 10;
				int messageX = boxX + 2;
				g.fillRect(messageX, rowY, messageWidth, areaHeight);
				g.setColor(theme.getInt("CHAT_BOX_BORDER"));
				g.drawRect(messageX, rowY, messageWidth, areaHeight);
				g.setColor(theme.getInt("CHAT_BOX_SHADOW"));
				int shadowY = rowY + areaHeight + 1;
				g.drawLine(messageX + 2, shadowY, messageX + messageWidth - 2, shadowY);
				SpriteTags sprit;
				y = rowY;
				g.setFont(Theme.monospaceFont);
				g.setColor(message.getColor());
				for (int l = 0; l < rows; l++) {
					boolean dots = false;
					sprit = SpriteTags.getInstance();
					String msg = message.lines[l];
					// non-highlighted messages show at most two lines, the second ending in " ... "
					if (lineIndex != highlightedLine) {
						if (message.lines.length > 2 && l == 1) {
							msg = new StringBuffer().append(msg).append(" ... ").toString();
							dots = true;
						}
					}
					sprit.drawTagged(msg, boxX + 5, y, g);
					y += rowHeight;
					if (dots) {
						break;
					}
				}
				// Bubbles are separated by 4 pixels.
				rowY += rows * rowHeight + 4;
				firstVisibleLine = lineIndex;
				// Layout stops once the next bubble would start below the screen area's height.
				if (rowY > height) {
					break;
				}
				lineIndex++;
			}
			// If the highlight lies past the last laid-out message, highlightCount advances by
			// skipped + 1 so a later paint brings it into view; e.g. highlighted 9, last laid out
			// 6 gives skipped 3 and highlightCount + 4.
			if (highlightedLine > firstVisibleLine) {
				int skipped = highlightedLine - firstVisibleLine;
				firstVisibleLine += skipped;
				currentConversation.highlightCount = currentConversation.highlightCount + (skipped + 1);
			}
			g.setClip(0, 0, app.screenWidth, app.screenHeight);
			// Scrollbar only with two or more messages; example: areaHeight 157, lineCount 10,
			// highlightedLine 3 puts a 15-pixel thumb 47 pixels down.
			if (lineCount > 1) {
				areaHeight = boxHeight - 4;
				rowY = (highlightedLine * areaHeight) / lineCount;
				y = boxY;
				int x = (boxX + boxWidth) - 6;
				int thumbHeight = areaHeight / lineCount;
				g.setColor(theme.getInt("SCROLLBAR_FILL"));
				g.fillRect(x, y, 4, areaHeight);
				ImageUtil.drawBorder(x, y + rowY, 4, thumbHeight,
						theme.getInt("SCROLLBAR_FILL_GRAD1"),
						theme.getInt("SCROLLBAR_FILL_GRAD2"), 5, g);
			}
		}
	}

    @Override
	public final void onFire() {
        if (inSubmenu) {
            leaveSelected();
            return;
        }
        if (selectedIndex > 0) {
            selectedIndex--;
        }
    }

    @Override
	public final void onUp() {
        if (inSubmenu) {
            enterSelected();
            return;
        }
        if (selectedIndex < conversationCount() - 1) {
            selectedIndex++;
        }
    }

    @Override
	public final void onDown() {
        if (inSubmenu) {
            selectPrevious();
            return;
        }
        if (conversationCount() == 0) return;
        if (highlightedLine > 0) {
            if (wrapping) {
                if (overflowScroll < 0) {
                    overflowScroll += Theme.monospaceFont.getHeight();
                } else {
                    wrapping = false;
                    onDown();
                }
            } else if (lineCount > 0) {
                ContactGroup groupRef = conversations.getPinnedGroup(selectedIndex);
                ContactGroup chatGroup = groupRef;
                chatGroup.unreadCount--;
                highlightedLine = chatGroup.unreadCount;
                // Pulls the first shown message back so the new highlight stays in view.
                if (highlightedLine < conversations.getPinnedGroup(selectedIndex).highlightCount)
                {
                    conversations.getPinnedGroup(selectedIndex).highlightCount = highlightedLine;
                }
            }
        }
        // The group's visible flag is cleared whenever the highlight is not the last message;
        // onClear sets it again on reaching the last.
        int j = conversations.getPinnedGroup(selectedIndex).getMessageCount();
        if (highlightedLine != j - 1)
            currentConversation.visible = false;
    }

    @Override
	public final void onClear() {
        if (inSubmenu) {
            selectNext();
            return;
        }
        if (conversationCount() == 0) return;
        if (wrapping) {
            overflowScroll -= Theme.monospaceFont.getHeight();
            return;
        }
        int i = conversations.getPinnedGroup(selectedIndex).getMessageCount();
        if (highlightedLine < i - 1) {
            ContactGroup groupRef = conversations.getPinnedGroup(selectedIndex);
            ContactGroup chatGroup = groupRef;
            chatGroup.unreadCount++;
            highlightedLine = chatGroup.unreadCount;
            // Reaching the last message sets the group's visible flag.
            if (highlightedLine == i - 1)
                groupRef.visible = true;
        }
    }

    @Override
	public final void onShow() {
        if (inSubmenu) {
            activateSelected();
            return;
        } else {
            showChatTextBox();
            return;
        }
    }

    private void showChatTextBox() {
        // Built once and reused until onLeft or a BACK command drops it; a new box starts empty.
        if (textBox == null) {
            textBox = new TextBox("Chat", "", 300, TextField.ANY);
            textBox.addCommand(new Command("Kirim", "Kirim", Command.OK, 0));
            textBox.addCommand(new Command("Ganti", "Ganti warna", Command.OK, 2));
            textBox.addCommand(new Command("Kembali", "Kembali", Command.BACK, 1));
            textBox.addCommand(new Command("Masukkan", "Tambah ikon", Command.OK, 1));
            textBox.addCommand(new Command("Salin", "Salin", Command.OK, 1));
            textBox.addCommand(new Command("Tempel", "Tempel", Command.OK, 1));
            textBox.setCommandListener(this);
        }
        controller.showDisplayable(textBox);
    }

    @Override
	public final void onHide() {
        if (inSubmenu) {
            activateSelected();
            return;
        } else {
            openRoot();
            return;
        }
    }

    private void returnToMain() {
        app.removeScreen(title, true);
    }

    @Override
	public final void onSelect() {
        if (inSubmenu) {
            exitMenu();
            return;
        } else {
            returnToMain();
            app.focusLast();
            return;
        }
    }

    private void init() {
        // The menu starts as an empty root list; getColorList builds the colour list and registers
        // this screen as its listener.
        controller = AppController.getInstance();
        conversations = MessageManager.getInstance();
        selectedIndex = 0;
        boxHeight = (height * 70) / 100;
        AppController.getInstance();
        rootMenu = new NodeList(0, 0);
        currentMenu = rootMenu;
        getColorList();
    }

    @Override
	public final void onMenuClosed() {
    }

    @Override
	public final void onLeft() {
        active = false;
        textBox = null;
    }

    @Override
	public final void onRight() {
    }

    @Override
	public final void commandAction(Command command, Displayable displayable) {
        if (displayable instanceof TextBox) {
            // Commands of the same type are told apart by label, so the labels
            // must match those added in showChatTextBox.
            if (command.getCommandType() != Command.OK) {
                if (command.getCommandType() == Command.BACK) {
                    textBox = null;
                    controller.initCanvas();
                    return;
                }
                return;
            } else if (command.getLabel().equals("Kirim")) {
                String text = textBox.getString();
                // Empty text sends nothing, but the canvas still returns and the box is cleared.
                if (text.length() > 0) {
                    String name = MessageManager.getInstance().getPinnedGroup(selectedIndex).name;
                    // the chosen colour is sent as a prefix of the message
                    if (!controller.defaultTheme.equals("default ")) {
                        if (controller.defaultTheme.equals("brown")) {
                            text = new StringBuffer().append("!").append(text).toString();
                        } else {
                            text = new StringBuffer().append("?").append(controller.defaultTheme).append(text).toString();
                        }
                    }
                    ChatClient.getInstance().sendChatMessage(name, text);
                    // Text starting with "!" is never added to the local log; charAt(0) is reached
                    // only for non-empty text.
                    if (controller.logSent && text.charAt(0) != '!') {
                        ChatMessage message = controller.buildChatMessage("", controller.senderName, text, "", false, "");
                        MessageManager.getInstance().addGroupMessage(name, message);
                    }
                }
                controller.initCanvas();
                textBox.setString("");
                return;
            } else if (command.getLabel().equals("Ganti")) {
                controller.showDisplayable(colorList);
                return;
            } else if (command.getLabel().equals("Masukkan")) {
                iconList = controller.getIconList();
                iconList.setCommandListener(this);
                controller.showDisplayable(iconList);
                return;
            } else if (command.getLabel().equals("Salin")) {
                // controller.title holds the copied text that "Tempel" later appends.
                controller.title = textBox.getString();
            } else {
                if (!command.getLabel().equals("Tempel")) {
                    return;
                }
                // The pasted text is added at the end of the text, not at the caret.
                textBox.insert(controller.title, textBox.size());
            }
        } else {
            if (!(displayable instanceof List)) {
                return;
            }
            // Selection comes from either the colour list or the icon list, told apart by title.
            if (((Object) (command)).equals(List.SELECT_COMMAND)) {
                String s;
                if (((List) displayable).getTitle().equals("Ganti warna")) {
                    s = colorList.getString(colorList.getSelectedIndex());
                    // The colour is stored exactly as listed, including its trailing space, which
                    // is what the "Kirim" prefix check expects.
                    if (!s.equals(controller.defaultTheme)) {
                        controller.defaultTheme = s;
                    }
                    controller.showDisplayable(textBox);
                    return;
                }
                // The icon text is appended at the end, then the box is shown again below.
                s = iconList.getString(iconList.getSelectedIndex());
                textBox.insert(s, textBox.size());
            } else {
                if (command.getCommandType() != Command.BACK) {
                    return;
                }
                if (((List) displayable).getTitle().equals("Ganti warna")) {
                    controller.showDisplayable(textBox);
                    return;
                }
            }
        }
        showChatTextBox();
    }

    @Override
	public final void onMenuKey() {
        int j = app.screenWidth;
        int i = app.screenHeight;
        int k = (app.screenHeight - i) / 2;
        setPosition((app.screenWidth - j) / 2, k);
        setSize(j, i);
    }

    @Override
	public final void onBack() {
        scrollOffset = app.layoutX;
        pendingScroll = app.layoutY;
        setPosition(scrollOffset, pendingScroll);
        setSize(40, 40);
    }

    private int conversationCount() {
        return conversations.pinnedGroups.size();
    }

	/**
	 * Steps back to the previous conversation; from the first one it removes this screen and shows
	 * the room list.
	 */
	public final void handleBack() {
        if (selectedIndex > 0) {
            if (selectedIndex > 0) {
                selectedIndex--;
                return;
            }
            if (conversationCount() == 0) {
                controller.showRoomList();
                return;
            }
        } else {
            returnToMain();
            controller.showRoomList();
            return;
        }
    }

    @Override
	public final void onItemChosen(MenuItem menuItem) {
        String action = menuItem.label;
        if (action.equals("conv")) {
            app.removeScreen(title, true);
            controller.showChatCanvas();
        } else if (action.equals("close")) {
            String name = MessageManager.getInstance().getPinnedGroup(selectedIndex).name;
            ChatClient.getInstance().leaveChat(name);
            controller.showProgressMessage(new StringBuffer().append("Meninggalkan ").append(name).toString());
        } else if (action.equals("subject")) {
            String name = MessageManager.getInstance().getPinnedGroup(selectedIndex).name;
            controller.showChangeSubRoom(name);
        } else if (action.equals("chat")) {
            showChatTextBox();
        } else if (action.equals("viewMem")) {
            controller.showProgressMessage("Melihat member");
            controller.showMemberList();
        } else if (action.equals("invite")) {
            String name = MessageManager.getInstance().getPinnedGroup(selectedIndex).name;
            Vector vector = new Vector();
            RosterStore rosterStore = RosterStore.getInstance();
            Hashtable items = rosterStore.items;
            Enumeration enumeration = items.keys();

            // offer roster contacts of the session's domain with priority 1 or 2
            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                // Only keys carrying the session domain's group tag are considered.
                if (rosterStore.hasGroupTag(key, controller.session.domain)) {
                    RosterContact contact = (RosterContact) items.get(key);
                    if (contact.priority == 1 || contact.priority == 2) {
                        String displayName = contact.getDisplayName();
                        Contact entry = new Contact(displayName, null, 0);
                        // The tooltip keeps the contact's name while the entry shows its display
                        // name.
                        entry.tooltip = contact.name;
                        vector.addElement(entry);
                    }
                }
            }

            AppController controller2 = AppController.getInstance();
            controller2.showCheckList("Invite to Room", vector, name);
        }
        exitMenu();
    }

    @Override
	public final void onKey(int j) {
        // Key code 55 is the '7' key in MIDP; it does the same as the "conv" menu item.
        switch (j) {
            default:
                break;
            case 55:
                app.removeScreen(title, true);
                controller.showChatCanvas();
                break;
        }
    }


    /**
     * Shared colour picker; its title "Ganti warna" is how commandAction recognises it.
     */
    public List colorList;

    /**
     * The listener is set again on every call, even when the list already exists.
     */
    private List getColorList() {
        if (colorList == null) {
            colorList = new List("Ganti warna", List.IMPLICIT);
            colorList.addCommand(new Command("Kembali", Command.BACK, 1));
            // The default entry has no swatch image.
            colorList.append("default ", null);
            colorList.append("blue ", createColorSwatch(153));
            colorList.append("green ", createColorSwatch(6736896));
            colorList.append("pink ", createColorSwatch(16751052));
            colorList.append("gold ", createColorSwatch(10066176));
            colorList.append("gray ", createColorSwatch(10066329));
            colorList.append("maroon ", createColorSwatch(10027008));
        }
        colorList.setCommandListener(this);
        return colorList;
    }

    /**
     * Returns a 20x20 mutable image filled solid with the given RGB colour, used as a list icon.
     */
    private static Image createColorSwatch(int color) {
        Image img = Image.createImage(20, 20);
        Graphics g = img.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 20, 20);
        return img;
    }
}
