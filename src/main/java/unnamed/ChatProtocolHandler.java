/*
 * Handles server lines that start with the token "CHAT", acting as one ItemFilter: a line with any
 * other first token returns false and nothing else is read from it. The second token picks a
 * sub-command, and that branch reads its remaining tokens in a fixed order. It then updates room
 * groups in MessageManager, presence and names in ChatClient, or prompts through AppController
 * dialogs. The last tokens read stay in the public command and subCommand fields, and every "CHAT"
 * line returns true, including unknown sub-commands.
 */
package unnamed;

public final class ChatProtocolHandler
  implements ItemFilter
{
  /**
   * Both singletons are fetched once in the constructor and reused for every line this instance
   * accepts.
   */
  public AppController chatService;
  public ChatClient chatRoom;
  public String command;
  public String subCommand;

  public ChatProtocolHandler()
  {
    this.chatService = AppController.getInstance();
    this.chatRoom = ChatClient.getInstance();
  }

  /**
   * Each branch must consume tokens in exactly the order the server writes them. Numeric tokens go
   * through Integer.parseInt, so a non-numeric value throws NumberFormatException out of this
   * method.
   */
  public final boolean accept(DelimitedReader reader)
  {
    this.command = reader.readToken();
    if (!this.command.equals("CHAT"))
      return false;
    RoomListScreen roomList;
    ChatMessage message;
    String groupName;
    String sender;
    String body;
    String colorHex;
    String roomName;
    String userName;
    String role;
    String domain;
    String result;
    String subject;
    String alias;
    ContactGroup group;
    RoomMember member;
    String userId;
    String target;

    if (this.command.equals("CHAT"))
    {
      subCommand = reader.readToken();

      if (subCommand.equals("ROOM"))
      {
        String name = reader.readToken();
        // ROOM carries name, count, id and type, for example "CHAT ROOM lobby 12 3 public". That
        // line gives group "lobby" with id 3 and totalCount 12, not moderated.
        int option = Integer.parseInt(reader.readToken());
        int level = Integer.parseInt(reader.readToken());
        String roomType = reader.readToken();
        ChatProtocolHandler.enterRoom(name, option, level, roomType);
        // The room list is reloaded only when a "RoomListCanvas" screen is currently registered.
        if ((roomList = (RoomListScreen)ScreenManager.getInstance().getScreen("RoomListCanvas")) != null)
          roomList.loadRoomList();
      }
      else if (subCommand.equals("RETMSG"))
      {
        groupName = reader.readToken();
        sender = reader.readToken();
        body = reader.readToken();
        colorHex = reader.readToken();
        message = AppController.getInstance().buildChatMessage("", sender, body, "", false, colorHex);

        // Messages from others play a sound and are always stored; own echoes are stored only
        // while they are not logged when sent (logSent), and the room is refreshed in both cases.
        if (!sender.equals(this.chatRoom.selfName))
        {
          // The room client's statusText must parse as an integer; otherwise the exception is
          // thrown before the message is stored.
          int soundId = Integer.parseInt(this.chatRoom.statusText);
          MusicPlayer.getInstance().play(soundId * 10, true);
          MessageManager.getInstance().addGroupMessage(groupName, message);
        }
        else if (!this.chatService.logSent)
        {
          MessageManager.getInstance().addGroupMessage(groupName, message);
        }
        this.chatRoom.refreshChatRoom();
      }
      else if (subCommand.equals("JOIN"))
      {
        roomName = reader.readToken();
        userName = reader.readToken();
        role = reader.readToken();
        domain = reader.readToken();
        this.chatRoom.onChatJoined(roomName, userName, role, domain);
      }
      else if (subCommand.equals("LEAVE"))
      {
        roomName = reader.readToken();
        userName = reader.readToken();
        this.chatRoom.onChatLeft(roomName, userName);
      }
      else if (subCommand.equals("SEARCH"))
      {
        this.chatService.showProgress();
        // Only the result "-1" produces a notice; any other result is read and ignored.
        if ((result = reader.readToken()).equals("-1"))
        {
          this.chatService.showNotice("INFO", "Tidak ada room yang Anda maksud", 0);
        }

      }
      else if (subCommand.equals("ALIAS"))
      {
        if ((result = reader.readToken()).equals("DONE"))
        {
          // When the server confirms with "DONE", the display name is reset to the login name.
          this.chatRoom.selfName = this.chatRoom.loginName;
        }
      }
      else if (subCommand.equals("PASS"))
      {
        result = reader.readToken();
        this.chatService.showChangeRoomPass(result);
      }
      else if (subCommand.equals("INVITE"))
      {
        roomName = reader.readToken();
        String inviter = reader.readToken();
        subject = new StringBuffer().append(inviter).append("mengajak Anda ke room ").append(roomName).append(".Apakah Anda setuju?").toString();
        // The room name is the dialog's payload, so the answer can refer back to that room.
        this.chatService.showDialog(1, subject, roomName, 4);
      }
      else if (subCommand.equals("SUBJ"))
      {
        groupName = reader.readToken();
        subject = reader.readToken();
        // The subject is stored as a message from "MOTD" in black, and it also becomes the group's
        // label.
        message = this.chatService.buildChatMessage("", "MOTD", subject, "", false, "0x000000");
        MessageManager.getInstance().addGroupMessage(groupName, message);
        MessageManager.getInstance().getGroup(groupName).label = subject;
      }
      else if (subCommand.equals("FULL"))
      {
        this.chatService.showProgress();
      }
      else if (subCommand.equals("CURALIAS"))
      {
        alias = reader.readToken();
        this.chatRoom.selfName = alias;
        // The alias the server reports is both shown and written to the record store under
        // "mainSettings"/"alias".
        RmsStore.getInstance().writeRecord("mainSettings", "alias", alias.getBytes(), 'S');
      }
      else if (subCommand.equals("MUTE"))
      {
        groupName = reader.readToken();
        userName = reader.readToken();
        // MUTE sets the member's active flag and UNMUTE clears it. A user not found in the group
        // is ignored.
        group = MessageManager.getInstance().getGroup(groupName);
        member = group.findItem(userName);
        if (member != null)
        {
          member.active = true;
        }
      }
      else if (subCommand.equals("UNMUTE"))
      {
        groupName = reader.readToken();
        userName = reader.readToken();
        group = MessageManager.getInstance().getGroup(groupName);
        member = group.findItem(userName);
        if (member != null)
        {
          member.active = false;
        }
      }
      else if (subCommand.equals("SUBREQ"))
      {
        userId = reader.readToken();
        userName = reader.readToken();
        subject = new StringBuffer().append("Terima ").append(userName).append(" untuk menambahkan ke dalam kontak list nya").toString();
        // The payload joins id and name with '|' and ends with a trailing '|', for example
        // "42|budi|".
        String payload = new StringBuffer().append(userId).append("|").append(userName).append("|").toString();
        this.chatService.showDialog(1, subject, payload, 13);
      }
      else if (subCommand.equals("QUERY"))
      {
        // The first QUERY token is skipped; only the second is used as the form target.
        reader.readToken();
        target = reader.readToken();
        this.chatService.showQueryForm(target, "CHAT", "ALIAS", "text", 1, null);
      }
    }
    return true;
  }

  /**
   * A "private" room type makes the group moderated. totalCount is overwritten on every ROOM line,
   * whether the group was created or already existed.
   */
  private static void enterRoom(String name, int totalCount, int groupId, String roomType)
  {
    boolean moderated = false;
    if (roomType.equals("private"))
    {
      moderated = true;
    }
    ContactGroup group = MessageManager.getInstance().getOrCreateGroup(name, groupId, roomType, moderated);
    group.totalCount = totalCount;
  }
}
