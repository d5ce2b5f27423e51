/*
 * Handles roster and avatar messages read from a DelimitedReader. accept reads the first token
 * and, for ROSTER, ROSTERGROUP or AVATAR, consumes the rest of that message and returns true; for
 * any other token it returns false. Roster messages give, for each group, a count followed by five
 * tokens per contact. These are parsed into a bare ID, a resource, a status code and a status
 * message, then handed to addRosterEntry, which creates or updates the contact in the shared
 * RosterStore and files it under a group. Avatar messages save image bytes through RmsStore in the
 * FileSystem store and record in AvatarRegistry which stored name belongs to which user.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class RosterInterceptor implements ItemFilter {
	/**
	 * Shared controller and client, fetched once when the interceptor is built. The controller
	 * supplies the user's own name and avatar, and the client supplies the local domain.
	 */
	public AppController controller = AppController.getInstance();
	public ChatClient client = ChatClient.getInstance();
	
	public final boolean accept(DelimitedReader reader) {
		String token = null;
		
		token = reader.readToken();
		
		// A full roster replaces everything: the store is emptied, then each group is read as a
		// name followed by a contact count.
		if (token.equals("ROSTER")) {
			
			RosterStore store = RosterStore.getInstance();
			store.removeAllItems();
			
			int i, j, groupCount, rosterSize;
			String group = null, username = null, displayName = null, status = null, presence = null, presenceCode = null;
			
			// Integer.parseInt throws NumberFormatException on a non-numeric count, and accept
			// does not catch it.
			groupCount = Integer.parseInt(reader.readToken());
			
			for (i = 0; i < groupCount; i++) {
				group = reader.readToken();
				
				rosterSize = Integer.parseInt(reader.readToken());
				for (j = 0; j < rosterSize; j++) {
					username = reader.readToken();
					displayName = reader.readToken();
					presence = reader.readToken();
					status = reader.readToken();
					presenceCode = reader.readToken();
					String mood = "";
					String resource = "";
					
					//check whether jid contains a resource. If so separate the two
					if (username.indexOf("/") != -1) {
						resource = username.substring(username.indexOf("/") + 1);
						username = username.substring(0, username.indexOf("/"));
					}
					
					//alias has not been set
					if (displayName.equals("")) {
						displayName = store.getDisplayName(username);
					}
					
					int statusCode;
					String msg = "";
					// A presence such as "away(at lunch)" yields message "at lunch" and presence
					// "away". The last character is dropped as the closing bracket.
					if (presence.indexOf("(") != -1) {
						//status message
						msg = presence
						        .substring(presence.indexOf("(") + 1, presence.length() - 1);
						
						presence = presence.substring(0, presence.indexOf("("));
						statusCode = RosterStore.parseStatus(presence);
					} else {
						statusCode = RosterStore.parseStatus(presence);
					}
					
					addRosterEntry(username, statusCode, msg, displayName, group, status,
					        resource, mood, presenceCode);
				}
			}
			
			// Groups are sorted once, after all contacts have been added.
			for (i = 0; i < RosterStore.getInstance().getGroupCount(); i++){
				RosterStore.getInstance().sortGroup(i);
			}
			
			return true;
		} else if (token.equals("ROSTERGROUP")) {
			// Replaces one group: the old group is deleted before its contacts are read again and
			// re-added.
			RosterStore store = RosterStore.getInstance();
			
			int i, rosterSize;
			String username = null, group = null, displayName = null, status = null, presence = null, presenceCode = null;
			
			group = reader.readToken();
			
			//delete group from group list
			store.deleteGroup(store.indexOfGroup(group));
			
			rosterSize = Integer.parseInt(reader.readToken());
			
			//contacts without a group go to the default group
			if (rosterSize > 0 && group.equals("")){
				group = "YehBA*";
			}
			
			for (i = 0; i < rosterSize; i++) {
				username = reader.readToken();
				displayName = reader.readToken();
				presence = reader.readToken();
				status = reader.readToken();
				presenceCode = reader.readToken();
				String mood = "";
				String resource = "";
				
				//check whether jid contains a resource. If so separate the two
				if (username.indexOf("/") != -1) {
					resource = username.substring(username.indexOf("/") + 1);
					username = username.substring(0, username.indexOf("/"));
				}
				
				//alias has not been set
				if (displayName.equals("")) {
					displayName = store.getDisplayName(username);
				}
				
				int statusCode;
				String msg = "";
				if (presence.indexOf("(") != -1) {
					//status message
					msg = presence.substring(presence.indexOf("(") + 1, presence
					        .length() - 1);
					presence = presence.substring(0, presence.indexOf("("));
					statusCode = RosterStore.parseStatus(presence);
				} else {
					statusCode = RosterStore.parseStatus(presence);
				}
				
				addRosterEntry(username, statusCode, msg, displayName, group, status,
				        resource, mood, presenceCode);
				
				//remove the contact from the Others group
				store.removeItemFromGroup("Others", username);
			}
			
			// Sorting is skipped for an empty group, since it was deleted above and not added
			// again.
			if (rosterSize != 0) {
				store.sortGroup(store.indexOfGroup(group));
			}
			
			return true;
		} else if (token.equals("AVATAR")) {
			token = reader.readToken();//RX or SET
			int length = 0;
			if ("RX".equals(token)) {
				try {
					String senderName = reader.readToken();
					String hashcode = reader.readToken();
					token = reader.readToken();
					length = Integer.parseInt(token);
					byte[] buf = reader.readBytes(length);
					// An avatar for the user's own name is stored under the fixed name
					// "avatar/myavatar" and shown as myAvatar. The registry maps the user's name
					// to that file name.
					if (senderName.equals(controller.senderName)) {
						//this is my avatar. Save it into FS
						RmsStore.getInstance().writeRecord("AvatarRegistry", controller.senderName,
						    "avatar/myavatar".getBytes(), 'S');
						RmsStore.getInstance().writeRecord("FileSystem", "avatar/myavatar", buf,
						    'I');
						controller.myAvatar = Image.createImage(new ByteArrayInputStream(buf));
					} else {
						// For other users, the registry keeps the hash and the image is stored as
						// "avatar/" plus the hash, so contacts with the same hash share one stored
						// image.
						RosterContact contact = RosterStore.getInstance().getItem(senderName);
						RmsStore.getInstance().writeRecord("AvatarRegistry", senderName,
						    hashcode.getBytes(), 'S');
						RmsStore.getInstance().writeRecord("FileSystem", "avatar/" + hashcode, buf,
						    'I');
						// A sender not in the roster has no row to show it; the registry keeps it.
						if (contact == null) return true;
						contact.onlineIcon = Image.createImage(new ByteArrayInputStream(buf));
						contact.offlineIcon = contact.onlineIcon;
						// The icon edge is twice the font height minus 4, so a height of 12 gives
						// 20. An image of a different width gets a resized offline icon, while the
						// online icon keeps its original size.
						int size = (Theme.monospaceFont.getHeight() * 2) - 4;
						if (contact.onlineIcon.getWidth() != size) {
							contact.offlineIcon = ImageUtil.createResizedImage(contact.onlineIcon, size, size);
						}
						System.gc();
					}
				} catch (IOException ioex) {
					// Only IOException is handled here; it is reported through ErrorStore, and the
					// message still counts as handled.
					ioex.printStackTrace();
					ErrorStore.setErrorMessage("Error REtrieving AVATAR in RosterInterceptor " + ioex.toString());
				}
			} else if ("SET".equals(token)) {
				// SET carries only a length and the bytes, and is always stored as the user's own
				// avatar.
				try {
					token = reader.readToken();
					length = Integer.parseInt(token);
					byte[] buf = reader.readBytes(length);
					RmsStore.getInstance().writeRecord("AvatarRegistry", controller.senderName,
					    "avatar/myavatar".getBytes(), 'S');
					RmsStore.getInstance().writeRecord("FileSystem", "avatar/myavatar", buf,
					    'I');
					controller.myAvatar = Image.createImage(new ByteArrayInputStream(buf));
				} catch (IOException ioex) {
					ioex.printStackTrace();
					ErrorStore.setErrorMessage("Error Setting Avatar in ROsterInterceptor" + ioex.toString());
				}
			}
			
			return true;
		}
		
		// An unknown token returns false after that first token has already been taken from the
		// reader.
		return false;
	}
	
	/**
	 * Creates or updates the contact for username and adds it to group, using "YehBA*" for an
	 * empty group name. When group is null, no group is assigned.
	 */
	private void  addRosterEntry(String username, int statusCode, String msg,
	        String displayName, String group, String status,
	        String resource, String mood, String presenceCode) {
		
		RosterStore store = RosterStore.getInstance();
		RosterContact buddy = null;
		byte[] avatarHash = null;
		int atIndex = username.indexOf("@");
		
		// A username that contains the client's domain anywhere counts as local.
		if (username.indexOf(client.domain) != -1) {
			//username has the local domain
			//if no nick name exists, then....
			if ((presenceCode.equals("0") || presenceCode.equals("1")) && displayName.equals("")){
				// For example, "abcdefgh@host" gives "unknownefgh", built from the four characters
				// before '@'.
				displayName = "unknown" + username.substring(atIndex - 4, atIndex);
			}
		} else {
			//usernames outside the local domain use their user part
			//as display name when none is set
			if (displayName == null || displayName.trim().equals("")) {
				if(atIndex != -1) {
					displayName = username.substring(0, atIndex);
				}
			}
			
			// Contacts outside the local domain always get presence code "3".
			presenceCode = "3";
		}
		
		if (!store.containsItem(username)) {
			RosterContact newContact = store.addItem(username, displayName, statusCode, msg, status,
			        resource, mood, null, presenceCode);
			
			//restore the avatar hash saved in RMS
			if ((avatarHash = (byte[]) AppController.getInstance().avatarRegistry.get(newContact.name)) != null) {
				String hashCode = new String(avatarHash);
				newContact.status = hashCode;
				System.out.println(newContact.name + " Retrieving Avatar Hash from RMS: "+hashCode);
			}
			
			// Ignored users are hidden and filed under IgnoreList instead of the group given.
			if (AppController.getInstance().ignoreList.indexOf(username) != -1){
				newContact.hidden = true;
				group = "IgnoreList";
			}
			
		} else {
			buddy = store.getItem(username);

			// An empty name leaves the contact's displayName unchanged.
			if (displayName.equals("")) {
				buddy.getDisplayName();
			} else {
				buddy.displayName = displayName;
			}
			
			// Existing contacts store statusCode in priority, msg in rawId and presenceCode in
			// group.
			buddy.priority = statusCode;
			buddy.rawId = msg;
			buddy.group = presenceCode;
		}
		
		if (group != null) {
			if (group.equals("")) {
				group = "YehBA*";
			}
			store.addGroup(group);
			
			store.addToGroup(store.indexOfGroup(group), username);
		}
	}
}
