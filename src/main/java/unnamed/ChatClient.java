/*
 * Client-side command layer of a chat app. Each user action becomes a pipe-delimited text command
 * that goes through send and sendBytes to the inherited socket connection. Event callbacks such as
 * handleIncoming, onChatJoined, onChatLeft, onLoginFailed and disconnect update the shared
 * RosterStore, MessageManager and AppController state. getInstance supplies one shared instance,
 * and its fields (domain, selfName, uiController and others) carry session state that most methods
 * read, so uiController must be assigned before any method that shows UI. parseMessage turns a
 * received frame into a DelimitedReader and first inflates it when its leading token is G.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

public final class ChatClient extends ConnectionClient {
	
	/**
	 * Shared instance, created by the first getInstance call and returned unchanged by every later
	 * one.
	 */
	public static ChatClient instance;
	
	/**
	 * Filled by sendPhoto with the sender name, the send time as text, the album URL and the
	 * roster display name looked up for the captions string.
	 */
	public String[] lastPhotoInfo;
	
	public String clientVersion = "jyb3.0-beta7b";
	public String sessionKey;
	public String userId = "";
	public AppController uiController;
	
	/**
	 * Failed logins since the last reset; onLoginFailed sets it back to zero on the third failure.
	 */
	public int loginAttempts;
	public String protocolVersion = "110";
	
	public String domain;
	public String loginName;
	public String displayName;
	public String password;
	public String statusText;
	/**
	 * Vibration length as decimal text; handleIncoming parses it, so it must hold an integer
	 * string before any message arrives.
	 */
	public String vibrateSeconds;
	public String serverHost = "www.chatserver.example";
	public boolean secureLogin = false;
	public boolean loggedIn = false;
	/**
	 * Created by the constructor and emptied by both disconnect and disconnect2.
	 */
	public Vector outbox;
	/**
	 * Own nickname in chat rooms, compared with room events; the value "Anda " (with a trailing
	 * space) acts as a marker that onChatJoined replaces with * on the first own join.
	 */
	public String selfName = "";
	
	/**
	 * Sent as D3S|PWRET by onLoginFailed after the third failed login.
	 */
	public String recoveryCode = "";
	public String enrollEmail;
	public boolean showStatusIcons = true;
	
	public static ChatClient getInstance() {
		if( instance == null ) {
			instance = new ChatClient();
		}
		
		return instance;
	}
	
	public ChatClient() {
		initOutbox();
	}
	
	
	
	public final void reconnect() {
		// Reopens the persistent connection with whatever serverHost, protocolVersion and
		// secureLogin hold at the time of the call.
		connectPersistent( serverHost, protocolVersion, secureLogin );
	}
	
	private void initOutbox() {
		outbox = new Vector();
	}
	
	public final void send( String commandMessage ) {
		// getBytes without a charset uses the platform default encoding, so the bytes on the wire
		// depend on the device.
		byte[] bytes = commandMessage.getBytes();
		sendBytes( bytes );
	}
	
	public final void sendBytes( byte[] bytes ) {
		// With the socket closed, the bytes are dropped rather than queued: the user gets an error
		// notice and onDisconnect calls uiController.showProgress.
		if( isSocketOpen() ) {
			super.sendBytes( bytes );
		} else {
			onError( "Anda belum terkoneksi", 0 );
			onDisconnect();
		}
	}
	
	public final void login( String userName, String password ){
		uiController.showProgressMessage("by devteam");
		// The full id is user@domain; if domain is null, string concatenation yields user@null.
		this.password = password;
		
		String loginName = userName + "@" + domain;
		uiController.senderName = loginName;
		MessageManager.getInstance().selfId = loginName;
		sendCommand( "yb", userName, password, clientVersion );
	}
	
	public final void sendCommand( String type, String userName, String password, String clientVersion ) {
		// The yb form adds an empty field and the client version, so user u with password p sends
		// XLOGIN|YB|u|p||<clientVersion>|. Any other type sends only XLOGIN|type|u|p|.
		if( type.equals( "yb" ) ) {
			send("XLOGIN|YB|" + userName + "|" + password + "||" + clientVersion +"|" );
		} else {
			send("XLOGIN|" + type + "|" + userName + "|" + password + "|" );
		}
		
	}
	
	public final void setPresence( int status, String statusText ) {
		// status indexes this array, so it must be 0 to 5; any other value throws
		// ArrayIndexOutOfBoundsException. Example: status 3 with text busy builds
		// PRESENCE|AWAY(busy)|.
		String[] presenceTokens = new String[] { "OFFLINE", "AVAILABLE", "CHAT", "AWAY", "DND", "INVISIBLE" };
		String message = "PRESENCE|" + presenceTokens[status] + "("+ statusText +")|";
		
		// Status 5 switches to a D3S-prefixed form that drops the status text.
		if( status == 5 ) {
			message = "D3S|PRESENCE|" + presenceTokens[status] + "|";
		}
		
		send( message );
	}
	
	public final void sendMessage( String name, String text ) {
		String message = "SENDMSG|CHAT|" + name + "|" + text + "|";
		send( message );
	}
	
	public final void onError( String message, int type) {
		uiController.showNotice( "DIALOG", message, type );
	}

	public final DelimitedReader parseMessage( byte[] data ) {
		// The frame is split at its first token. The bytes after that token become the reader's
		// new data, inflated first if the token is G, and the reader is reset to read from the
		// start. If copying or inflating fails, the error goes to ErrorStore and the reader is
		// returned still holding the original data, positioned after the first token.
		DelimitedReader message = new DelimitedReader();
		message.setData( data );
		String token = message.readToken();
		
		try {
			// position is the offset the reader reached after the first token, so the copy covers
			// the rest of the frame.
			ByteArrayInputStream instream = new ByteArrayInputStream(data, message.position, data.length - message.position);
			byte[] buffer = new byte[data.length - message.position];
			
			// A ByteArrayInputStream returns all requested bytes that remain in one read, so this
			// single call fills the buffer.
			instream.read(buffer);
			
			if( token.equals("G") ) {
				buffer = GzipInflater.decompress( buffer );
			}
			
			message.setData(buffer);
			message.reset();
			
		} catch (Exception e) {
			e.printStackTrace();
			ErrorStore.setErrorMessage("Koneksi Error"+e.toString());
		}
		
		return message;
	}
	
	public final void onDisconnect() {
		uiController.showProgress();
	}

	public final void handleIncoming( String name ) {
		// parseInt throws NumberFormatException when vibrateSeconds is null or not numeric, before
		// any unread marking. Half the value is used as milliseconds: 4 gives a 2000 ms vibration.
		int vibrate = Integer.parseInt( vibrateSeconds );
		if( vibrate > 0 ) {
			try {
				uiController.getDisplay().vibrate( vibrate * 1000 / 2 );
			} catch (Exception e) { }
		}
		
		MessageManager.getInstance().markUnread( name );
		ScreenManager screenManager = uiController.canvasManager;
		
		RosterContact item = RosterStore.getInstance().getItem( name );
		
		// A sender not in the roster is added under group Lainnya. An id containing @domain gets
		// priority 0 and the name unknown plus up to four characters before the @, so
		// abcdef@domain gives unknowncdef. Other ids get priority 3 and the part before the @, or
		// the whole id if there is no @.
		if( item == null ) {
			String suffix = "@" + domain;
			String[] groups = new String[] { "Lainnya" };
			String priority = "0";
			String displayName = "";
			
			if( name.indexOf( suffix ) != -1 ) {
				if( displayName.equals("") ) {
					int index = name.indexOf("@");
					displayName = "unknown" + name.substring(Math.max(0, index-4), index);					
				}
			} else {
				priority = "3";
				int index = name.indexOf("@");
				if( index != -1 ) {
					displayName = name.substring(0,index);
				} else {
					displayName = name;
				}
			}
			RosterStore.getInstance().addItem( name, displayName, 1, "<Not in the list>", "", "","", groups, priority );
		}
		
		// When the chat screen already shows this sender's thread, the message is marked read at
		// once, which undoes the markUnread above.
		if( screenManager.focusedName.equals("ChatCanvas")) {
			ChatView canvas = (ChatView) screenManager.getScreen("ChatCanvas");
			if( canvas != null ) {
				String threadName = MessageManager.getInstance().getThreadAt( canvas.chatIndex ).name;
				if( name.equals( threadName ) ) {
					MessageManager.getInstance().markRead( name );
				}
				
			}
		}
		
		
		AppController.getInstance().updateTicker();
	}

	/**
	 * Same state reset as disconnect, but it neither closes the inherited connection nor shows
	 * progress; the lost-connection notice appears only if loggedIn was still true.
	 */
	public final void disconnect2() {
		if( loggedIn ){
			onError( "Koneksi terputus", 3 );
		}
		
		loggedIn = false;
		uiController.setPresence(0);
		outbox.removeAllElements();
	}

	public final void disconnect() {
		// The inherited connection is closed first, then login state, presence (0) and the outbox
		// are reset.
		super.disconnect();
		uiController.showProgress();
		
		if( loggedIn ){
			onError( "Koneksi terputus", 3 );
		}
		
		loggedIn = false;
		uiController.setPresence(0);
		outbox.removeAllElements();
	}
	
	public final void addFriend(String id, String displayName) {
		// A bare id gets @domain appended, so x becomes x@domain; an id that already contains @ is
		// sent unchanged.
		if (id.indexOf("@") == -1) {
			id = id + "@" + domain;
		}
		send("ADDFRIEND|" + id + "|" + displayName + "|");
		// The new contact goes into the local roster under group YehBA* right after the command is
		// sent, without waiting for a reply; an id already in the roster is left as it is.
		if (!RosterStore.getInstance().containsItem(id)) {
			String[] group = new String[] { "YehBA*" };
			RosterStore.getInstance().addItem( id, displayName, group);
		}
	}
	
	public final void editFriend(String id, String displayName) {
		if (id.indexOf("@") == -1) {
			id = id + "@" + domain;
		}
		send("EDITFRIEND|" + id + "|" + displayName + "|");
		RosterStore store = RosterStore.getInstance();
		RosterContact contact = store.getItem(id);
		// If the id is not in the roster and getItem returns null, this line throws
		// NullPointerException.
		contact.displayName = displayName;
		int i = 0;
		// Calls findGroupFrom with start 0, 1, 2 and so on, resorts each group index it returns,
		// and stops at the first -1.
		while (store.findGroupFrom(id, i) != -1) {
			int index = store.findGroupFrom(id, i++);
			store.sortGroup(index);
		}
	}
	
	public final void deleteFriend(String id) {
		if (id.indexOf("@") == -1) {
			id = id + "@" + domain;
		}
		send("DELETEFRIEND|" + id + "|");
		RosterStore store = RosterStore.getInstance();
		store.removeItem(id);
	}
	
	public final void refreshChatRoom() {
		ScreenManager screenManager = uiController.canvasManager;
		if( screenManager.focusedName.equals("ChatRoomCanvas") ) {
			screenManager.getScreen("ChatRoomCanvas");
		}
	}

	public final void joinChat( String room ) {
		send("CHAT|JOIN|" + room + "|" );
	}
	
	public final void joinRoom(String roomName, String pass) {
		// An empty password falls back to the plain join form; otherwise the password is appended
		// as a fourth field.
		if( pass.equals("") ) {
			joinChat( roomName );
		} else {
			send("CHAT|JOIN|" + roomName + "|" + pass + "|");
		}
	}
	
	public final void sendChatMessage( String room, String message ) {
		send("CHAT|SENDMSG|" + room + "|" + message + "|" );
	}
	
	public final void leaveChat( String room ) {
		send("CHAT|LEAVE|" + room + "|" );
	}
	
	/**
	 * Records domain as the group's key. If the joiner is this user, or selfName still holds the
	 * "Anda " marker, the group is pinned and then shown and selected in the room list. Every
	 * joiner except the name "Anda " is then added to the group as a RoomMember.
	 */
	public final void onChatJoined( String room, String user, String role, String domain ) {
		ContactGroup group = MessageManager.getInstance().getGroup( room );
		group.key = domain;
		
		if( user.equals(selfName) || selfName.equals( "Anda " )) {
			if( selfName.equals("Anda ") ) {
				// The marker is replaced on the first own join, so later events reach this branch
				// only by matching the name.
				selfName = "*";
			}
			
			group.useListSize = true;
			MessageManager.getInstance().pinGroup(group);
			uiController.showRoomList();
			uiController.selectRoomInList( group );
			uiController.showProgress();
			
		}
		
		if (!user.equals("Anda ")) {
			RoomMember member = new RoomMember( user, role, "", "","","" );
			MessageManager.getInstance().addGroupItem(room, member);
		}
		
		refreshChatRoom();
	}
	
	public final void onChatLeft(String room, String user) {
		ContactGroup group = MessageManager.getInstance().getGroup( room );
		// When this user leaves, the group is unpinned, the room screen goes back and the member
		// list is emptied. For anyone else, only that member is removed, and an open private chat
		// with them gets a notice line.
		if (selfName.equals(user)) {
			MessageManager.getInstance().unpinGroup(group);
			ScreenManager screenManager = uiController.canvasManager;
			MenuScreen chatRoomCanvas = screenManager.getScreen("ChatRoomCanvas");
			if( chatRoomCanvas != null ) {
				((ChatScreen) chatRoomCanvas).handleBack();
			}
			
			// totalCount is read through getCount before clearItems empties the group, so these
			// two lines must stay in this order.
			group.totalCount = group.getCount() - 1;
			group.clearItems();
			group.useListSize = false;
		} else {
			group.removeItem(user);
			String chatName = user + "." + room + "@chat." + domain;
			String nameLower = chatName.toLowerCase();
			RosterContact item = RosterStore.getInstance().getItem(nameLower);
			if (item != null) {
				// The hour and minute are not zero-padded, so 9:05 is written as 9:5.
				String hour = String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
				String minute = String.valueOf(Calendar.getInstance().get(Calendar.MINUTE));
				String time = hour + ":" + minute;
				ChatMessage message;
				
				String senderName = AppController.getInstance().senderName;
				message = AppController.getInstance().buildChatMessage(senderName, nameLower, user + " Telah meninggalkan room..Anda tidak dapat melanjutkan Chat ini", time, true, "0x0000FF");
				
				
				
				MessageManager.getInstance().addMessage(message);
				item.priority = 0;
			}
		}	
		
		uiController.showProgress();
	}

	public final void refreshChat( String room ) {
		send("CHAT|REFRESH|" + room + "|" );
	}
	
	public final void searchChat( String find ) {
		send("CHAT|SEARCH|" + find + "|" );
	}
	
	public final void setChatSubject( String subject, String roomName ) {
		send("CHAT|SUBJ|" + subject + "|" + roomName + "|" );
	}
	
	public final void setChatAlias( String alias ) {
		send("CHAT|ALIAS|" + alias + "|" );
	}
	
	public final void joinRoomWithKey( String key, String roomName ) {
		send("CHAT|JOIN|" + key + "|" + roomName + "|" );
	}
	
	public final void checkId(String id) {
		send("D3S|CHECKID|" + id + "||" );
	}
	
	public final void verifyRegistration( String number, String validationCode ) {
		send("YMV|VERIFY|" + number + "|" + validationCode + "|" );
	}
	
	public final void requestRegistration( String phoneNumber ) {
		send("YMV|REGISTER|" + phoneNumber + "|" );
	}
	
	public final void enrollAccount(String username, String password, String email, String phone) {
		// The full id is lowercased before it is stored as senderName and as the MessageManager
		// selfId; login keeps the case as typed.
		uiController.senderName = username + "@" + this.domain;
		uiController.senderName = uiController.senderName.toLowerCase();
		MessageManager.getInstance().selfId = uiController.senderName;
		send("D3S|ENROLL|" + username + "|" + password + "|||||" + email + "|" + phone + "|");
	}
	
	public final void logoutWithReason( String reason ) {
		send("LOGOUT|" + reason + "|");
	}
	
	public final void logout() {
		send("LOGOUT|");
	}
	
	public final void addContact( String chatKey, String contact ) {
		send("CHAT|ADDCON|" + chatKey + "|" + contact + "|" );
	}
	
	public final void banUser( String userId, String chatKey ) {
		send("CHAT|MOD|BAN|" + userId + "|" + chatKey + "|" );
	}
	
	public final void kickUser( String userId, String chatKey ) {
		send("CHAT|KICK|" + userId + "|" + chatKey + "|" );
	}
	
	public final void grantModerator( String userId, String chatKey ) {
		send("CHAT|MOD|GRANTMOD|" + userId + "|" + chatKey + "|" );
	}
	
	public final void revokeModerator( String userId, String chatKey ) {
		send("CHAT|MOD|UNMOD|" + userId + "|" + chatKey + "|" );
	}
	
	public final void setMuted( String userId, String chatKey, boolean enabled ) {
		if( enabled ) {
			send("CHAT|MUTE|" + userId + "|" + chatKey + "|" );
		} else {
			send("CHAT|UNMUTE|" + userId + "|" + chatKey + "|" );
		}
	}
	
	public final void requestWidget( String widgetCode ) {
		send("WIDGET|GET|" + widgetCode + "|" + ScreenManager.getInstance().screenWidth + "|" + ScreenManager.getInstance().screenHeight + "|" );
	}
	
	public final void queryDirectory( String findBy, String text ) {
		send("D3S|QUERY|" + findBy + "|" + text + "|" );
	}
	
	public final void setContactTrusted( String contactId, int trustLevel ) {
		send("D3S|CONTACT|TRUSTED|" + contactId + "|" + trustLevel + "|" );
	}
	
	public final void updateRosterGroup( String contactId, String[] groups ) {
		// YehBA* entries are left out, and the command sends the count followed by the remaining
		// group names. Example: {YehBA*, Work} sends ROSTERGROUP|UPDCONTACT|id|1|Work|. If no
		// group remains, the local contact is put back under YehBA*.
		String members = "";
		
		Vector inputGroup = new Vector();
		for (int i = 0; i < groups.length; i++) {
			if( !groups[i].equals("YehBA*") ) {
				members += groups[i] + "|";
				inputGroup.addElement( groups[i] );
			}
		}
		int size = inputGroup.size();
		String outMessage = "ROSTERGROUP|UPDCONTACT|" + contactId + "|" + size + "|" + members;
		String[] out = new String[size];
		for (int i = 0; i < out.length; i++) {
			out[i] = (String) inputGroup.elementAt(i);
		}
		send( outMessage );
		
		if( out.length > 0 ) {
			RosterStore.getInstance().updateGroups( RosterStore.getInstance().getItem(contactId), out );
		} else {
			String[] def = new String[] { "YehBA*" };
			RosterStore.getInstance().updateGroups( RosterStore.getInstance().getItem(contactId), def );
		}
	}

	public final void broadcastChat( String[] users, String message ) {
		// The user count comes before the names so the receiver knows how many fields follow:
		// users {a, b} with hi gives BROADCAST|CHAT|hi|2|a|b|.
		String command = "BROADCAST|CHAT|" + message + "|" + users.length + "|";
		for (int i = 0; i < users.length; i++) {
			command += users[i] + "|";
		}
		send( command );
	}

	public final void inviteUsers( String roomName, String[] users ) {
		int size = users.length;
		String out = "CHAT|INVITE|" + roomName + "|" + size + "|";
		for (int i = 0; i < size; i++) {
			out += users[i] + "|";
		}
		// An empty user array sends nothing.
		if( size > 0 ) {
			send( out );
		}
	}
	
	
	// photo album
	public final void sendPhoto( String captions, int photoSize, byte[] photo ) throws IOException{
		// The photo goes as a single payload: a text header holding the captions, a generated file
		// name and photoSize, followed directly by the raw photo bytes.
		uiController.showProgressMessage("Mengirim foto");
		
		String photoName = buildFileName(selfName, ".jpeg");
		
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		content.write( ("SENDFILE|XFER|" + captions + "|" + photoName + "|" + photoSize + "|").getBytes() );
		content.write( photo );
		
		// sendBytes only reports an error when the socket is closed, and lastPhotoInfo is filled
		// below in either case.
		sendBytes( content.toByteArray() );
		
		String photoUrl = "http://portal.example/PhotoAlbum/Photo?uid="+ userId +"&file="+ photoName;
		lastPhotoInfo = new String[4];
		lastPhotoInfo[0] = selfName;
		lastPhotoInfo[1] = Calendar.getInstance().getTime().toString();
		lastPhotoInfo[2] = photoUrl;
		lastPhotoInfo[3] = RosterStore.getInstance().getDisplayName( captions );
		content.close();
	}

	static private String buildFileName( String senderName, String fileExt) {
		// Dots become 0 and the date and time fields are appended without zero-padding. Example:
		// sender a.b on March 5 at 09:07:03 gives YBJavaa0b35973.jpeg.
		String fileName = senderName.replace('.', '0');
		fileName = "YBJava" + fileName;
		fileName += String.valueOf( Calendar.getInstance().get(Calendar.MONTH) + 1 );
		fileName += String.valueOf( Calendar.getInstance().get(Calendar.DAY_OF_MONTH) );
		fileName += String.valueOf( Calendar.getInstance().get(Calendar.HOUR_OF_DAY) );
		fileName += String.valueOf( Calendar.getInstance().get(Calendar.MINUTE) );
		fileName += String.valueOf( Calendar.getInstance().get(Calendar.SECOND) );
		fileName += fileExt;
		return fileName;
	}
	
	public final void requestAlias( String chatKey ) {
		send("BLOG|GETALIAS|" + chatKey + "|" );
	}
	
	public final void listChats() {
		send("CHAT|LIST|");
	}

	//D3S Message
	public final void requestPasswordReset(String memberId) {
		send("D3S|RETPASS|" + memberId + "|" );
	}
	
	public final void onLoginFailed() {
		// The first and second failures return to the login screen with a notice; the third resets
		// the counter to 0 and sends the recovery code instead.
		loginAttempts++;
		
		if( loginAttempts >= 3 ) {
			loginAttempts = 0;
			sendPasswordRetry( recoveryCode );
		} else {
			uiController.showLogin();
			uiController.showNotice( "INFO", "Login gagal..periksa kembali...", 3 );
		}
	}
	
	private void sendPasswordRetry(String recoveryCode) {
		send( "D3S|PWRET|" + recoveryCode + "|" );
	}

	//D3S Message
	public final void requestEmailRegistration(String emailAddress) {
		send("QUERY|EMAILREG|d3s.email.reg|" + emailAddress + "|" );
	}
	
	public final void changePassword( String currentPassword, String newPassword ) {
		send("CHANGEPASS|" + currentPassword + "|" + newPassword + "|" );
	}

}
