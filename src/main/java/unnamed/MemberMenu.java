/*
 * Shows the members of the room selected on the chat-room screen along with moderation actions,
 * and carries out the chosen action. The room is looked up again on each use through that screen's
 * selected index and MessageManager's pinned groups. onHide saves the highlighted member, the room
 * name and the user's own name, and onItemChosen acts on those saved values, so onHide must run
 * before an action is chosen. PV, Kick, Ban, Grant and Ungrant on oneself are refused with a
 * notice, and Mute on oneself does nothing.
 */
package unnamed;

import java.util.Vector;

public final class MemberMenu extends ListScreen {

	public RoomMember selectedMember;
	public MenuItem backItem = new MenuItem("back", "Kembali");
    public String roomId;
    public String myUsername;
	
	public MemberMenu(String title, int x, int y, int width, int height) {		
		super(x, y, width, height);
		this.title = title;
		// Only the MemberList title gets entries; any other title leaves the list empty.
		if (title.equals("MemberList")) {
			singleLine = false;
			subtitle = "Daftar member";
			this.background = ImageCache.getInstance().loadImage("roomlist");
			addItem(backItem);
			addItem(new MenuItem("PV", "PV"));
			addItem(new MenuItem("AddCon", "Tambah  kontak"));
			addItem(new MenuItem("Mute", "Toggle Mute"));
			addItem(new MenuItem("Kick", "Kick"));
			addItem(new MenuItem("Ban", "Ban"));
			addItem(new MenuItem("Grant", "Grant Moderator"));
			addItem(new MenuItem("Ungrant", "Ungrant Moderator"));
			addItem(new MenuItem("close", "close"));

			Vector members = null;
        	// The row count comes from sortItems, and each row is then read back from the room by
        	// position. Row i therefore matches room item i, which subtextAt and onHide also rely
        	// on.
        	int count =  (members = getRoom().sortItems()).size();
            String member = null;
            RoomMember m = null;
            for (int i = 0; i < count; i++) {
                m = getRoom().getItem(i);
                member = m.getName();
                // A set active flag marks a muted member; the Mute action sends its negation,
                // which toggles it.
                if (m.active) {
                	member += " *SEDANG DI MUTE*";
                }
                addText(member);
            }
            members = null;
            controller.showProgress();
        }
    }

	private ContactGroup getRoom() {
		int index = getRoomIndex();
    	return MessageManager.getInstance().getPinnedGroup(index);
	}

	private int getRoomIndex() {
		return ((ChatScreen) app.getScreen("ChatRoomCanvas")).selectedIndex;
    }

	public final void onItemChosen(MenuItem item) {
		exitMenu();
		close();

		// Commands are matched on the item's label, not its display name. back and close fall
		// through to super.onSelect.
		String command = item.label;
		if (title.equals("MemberList")) {
			if (command.equals("PV")) {
				if (!this.myUsername.equals(selectedMember.getName())) {

                    String userName;
                    RosterStore store;
                    store = RosterStore.getInstance();
                    userName = selectedMember.getName();
                    // Builds the private-chat address from member, room and session domain, then
                    // lowercases it so roster and thread lookups match.
                    userName = userName
                			+ "." + getRoom().name 
                			+ "@chat." + controller.session.domain; 
					
                    userName = userName.toLowerCase();

	                RosterContact contact = store.getItem(userName);
	                int index = 0;
					ChatHistory thread = null;
	                // An unknown address is first added to the roster under the single group
	                // Lainnya, and then a thread is opened for it. A known contact reuses its
	                // thread unless indexOfThread reports -1.
	                if (contact == null) {
	                    String[] groups = { "Lainnya" };
						store.addItem(userName, selectedMember.getName(),
								groups);
	                    contact = store.getItem(userName);
	                    thread = MessageManager.getInstance().getOrCreateThread(userName,
	                            "Opened conversation with " + contact.getDisplayName());

	                    index = MessageManager.getInstance().indexOfThread(thread);
	                } else {
	                    thread = MessageManager.getInstance().getThread(userName);

	                    index = MessageManager.getInstance().indexOfThread(thread);
	                    if (index == -1) {
	                        thread = MessageManager.getInstance().getOrCreateThread(userName,
	                                "Opened conversation with " + contact.getDisplayName());
	                        index = MessageManager.getInstance().indexOfThread(thread);
	                    }
	                }

	                controller.showChatCanvas();
	                MenuScreen screen;
	                // The chat view is told which thread to show by that thread's index.
	                if((screen = app.getScreen("ChatCanvas")) != null) {
	                    ChatView chatView = (ChatView) screen;
	                    chatView.chatIndex = index;
	                }

	                if (MessageManager.getInstance().isTracked(userName)) {
						MessageManager.getInstance().markRead(userName);
	                    controller.updateTicker();
	                }
	                

				} else {
					controller.showNotice("", "Tidak dapat PV diri sendiri", 0);
				}
			}

			else if (command.equals("AddCon")) {
				controller.session.addContact(roomId, selectedMember.getName());
				app.removeScreen(title, true);
				app.focusLast();
			}

			else if (command.equals("Mute")) {

				if (!this.myUsername.equals(selectedMember.getName())) {
					controller.session.setMuted(roomId, selectedMember.getName(), !selectedMember.active);
				}
				app.removeScreen(title, true);
				app.focusLast();				
			}

			else if (command.equals("Kick")) {
				if (!this.myUsername.equals(selectedMember.getName())) {
					// The dialog payload is room|member|. The trailing number differs per action
					// (10 kick, 9 ban, 11 grant, 12 ungrant) and is passed along with it.
					controller.showDialog(1, "Kick " + selectedMember.getName() + " dari room", getRoom().name + "|" + selectedMember.getName() + "|", 10);
				} else {
					controller.showNotice("", "Tidak dapat Kick diri sendiri", 0);

				}
				// Kick closes this menu and refocuses the previous screen; Ban, Grant and Ungrant
				// leave it open.
				app.removeScreen(title, true);
				app.focusLast();
			}

			else if (command.equals("Ban")) {
				if (!this.myUsername.equals(selectedMember.getName())) {
					controller.showDialog(1, "Ban " + selectedMember.getName() + " dari room", getRoom().name + "|" + selectedMember.getName() + "|", 9);
				} else {
					controller.showNotice("", "Tidak dapat Ban diri sendiri", 0);

				}
			}

			else if (command.equals("Grant")) {
				if (!this.myUsername.equals(selectedMember.getName())) {
					controller.showDialog(1, "Grant Moderatorship to " + " " + selectedMember.getName() + " ?", getRoom().name + "|" + selectedMember.getName() + "|", 11);
				} else {
					controller.showNotice("", "Tidak dapat grant diri sendiri", 0);
				}
			}

			else if (command.equals("Ungrant")) {
				if (!this.myUsername.equals(selectedMember.getName())) {
					controller.showDialog(1, "Remove Moderatorship of " + " " + selectedMember.getName() + " ?", getRoom().name + "|" + selectedMember.getName() + "|", 12);
				} else {
					controller.showNotice("", "Tidak dapat ungrant diri sendiri", 0);
				}
			}

			else {
				super.onSelect();
			}
		}
	}

	public final void onShow() {
		if (inSubmenu) {
			activateSelected();
		}
	}

	public final String subtextAt(int index) {
		if (title.equals("MemberList")) {
			// Each row's subtext is the role of the room item at the same index.
			return getRoom().getItem(index).role;
		} else {
            return ("");
		}
	}
	
	public final void onHide() {
		super.onHide();
		if (title.equals("MemberList")) {
			// onItemChosen reads these saved values rather than the live selection.
			selectedMember = getRoom().getItem(selectedIndex);
			roomId = getRoom().name;
			myUsername = controller.session.selfName;
		}
		
	}
}
