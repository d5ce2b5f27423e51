package unnamed;

import static org.junit.Assert.*;
import static unnamed.ChatTest.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Issue 15: chat rooms, room moderation, invites and broadcast. The MIDlet is budi; Sari is a peer. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatRoomTest {
    static Harness.Peer sari;

    @BeforeClass
    public static void start() throws Exception {
        Harness.start();
        sari = new Harness.Peer("6289876543", "rahasia");
        login("6281234567");
    }

    static ContactGroup lobby() {
        return MessageManager.getInstance().getGroup("lobby");
    }

    static ChatScreen roomScreen() {
        return (ChatScreen) ScreenManager.getInstance().getScreen("ChatRoomCanvas");
    }

    static String lastLine(ContactGroup room) {
        return room.getMessage(room.getMessageCount() - 1).recipients[0];
    }

    /** Room list, then fire on the lobby row (below the saved-rooms and "Room tersedia" headers). */
    static void openLobby() throws Exception {
        shortcut('3');
        Harness.waitForScreen("RoomListCanvas");
        RoomListScreen list = (RoomListScreen) ScreenManager.getInstance().getScreen("RoomListCanvas");
        while (list.selectedIndex < 2) Harness.key('8');
        Harness.key('5');
        Harness.waitForScreen("ChatRoomCanvas");
    }

    static void say(String text) throws Exception {
        Harness.key('5');
        roomScreen().textBox.setString(text);
        command(roomScreen().textBox, "Kirim");
    }

    /** Member list, the member picked with the down key, then that action from its menu. */
    static void onMember(String name, String action) throws Exception {
        menu("viewMem");
        Harness.waitForScreen("MemberList");
        MemberMenu members = (MemberMenu) ScreenManager.getInstance().getScreen("MemberList");
        while (!lobby().getItem(members.selectedIndex).name.equals(name)) Harness.key('8');
        menu(action);
    }

    static void dismissNotice(String text) throws Exception {
        Harness.waitFor("notice " + text, () -> text.equals(Harness.notice()) && AppController.getInstance().mainCanvas.dialogVisible);
        Harness.key('5');
    }

    @Test
    public void a_joinTalkKickAndSearch() throws Exception {
        shortcut('3');
        Harness.waitForScreen("RoomListCanvas");
        menu("list");
        Harness.waitFor("the room list", () -> MessageManager.getInstance().groups.containsKey("lobby"));
        openLobby();
        assertTrue(MessageManager.getInstance().pinnedGroups.contains(lobby()));
        Harness.waitFor("budi in the room", () -> lobby().findItem("budi") != null);
        assertEquals("moderator", lobby().findItem("budi").role);

        sari.send("CHAT|JOIN|lobby|");
        Harness.waitFor("sari in the room", () -> lobby().findItem("sari") != null);
        sari.send("CHAT|SENDMSG|lobby|halo semua|");
        Harness.waitFor("sari's line", () -> lastLine(lobby()).equals("<sari> halo semua"));
        say("hai sari");
        sari.expect("CHAT|RETMSG|lobby|budi|hai sari|");

        onMember("sari", "Kick");
        Harness.answer("Kick sari dari room", true);
        sari.expect("CHAT|LEAVE|lobby|sari|");
        Harness.waitFor("sari out", () -> lobby().findItem("sari") == null);

        shortcut('3');
        menu("search");
        FormScreen form = (FormScreen) ScreenManager.getInstance().getScreen("SearchChatRoom");
        type(form, 0, "tidakada");
        field(form, 1);
        Harness.key('5');
        dismissNotice("Tidak ada room yang Anda maksud");
    }

    @Test
    public void b_muteReachesTheRoom() throws Exception {
        sari.send("CHAT|JOIN|lobby|");
        Harness.waitFor("sari back", () -> lobby().findItem("sari") != null);
        openLobby();
        onMember("sari", "Mute");
        sari.expect("CHAT|MUTE|lobby|sari|");
        Harness.waitFor("sari muted", () -> lobby().findItem("sari").active);
    }

    @Test
    public void c_fastChatShowsOwnLineAtOnce() throws Exception {
        shortcut('3');
        menu("togglefast");
        dismissNotice("Chatting cepat hidup");
        openLobby();
        int before = lobby().getMessageCount();
        say("cepat");
        // shown before the gateway's echo (sent lines leave after a second), and not again after it
        assertEquals(before + 1, lobby().getMessageCount());
        sari.expect("CHAT|RETMSG|lobby|budi|cepat|");
        Thread.sleep(500);
        assertEquals(before + 1, lobby().getMessageCount());
    }

    @Test
    public void d_invitesPasswordRoomAndKick() throws Exception {
        menu("invite");
        Harness.waitForScreen("CheckList");
        Harness.key('5');
        menu("invite");
        sari.expect("CHAT|INVITE|lobby|budi|");

        sari.send("CHAT|JOIN|kamar|kunci|");
        sari.send("CHAT|INVITE|kamar|1|6281234567@chatserver.example|");
        Harness.answer("mengajak Anda ke room kamar", true);
        Harness.waitForScreen("chgRoomPass");
        FormScreen form = (FormScreen) ScreenManager.getInstance().getScreen("chgRoomPass");
        type(form, 0, "kunci");
        field(form, 1);
        Harness.key('5');
        ContactGroup kamar = MessageManager.getInstance().getGroup("kamar");
        Harness.waitFor("kamar's tab", () -> MessageManager.getInstance().pinnedGroups.indexOf(kamar) == 1
                && roomScreen().selectedIndex == 1);

        sari.send("CHAT|KICK|kamar|budi|");
        Harness.waitFor("out of kamar", () -> !MessageManager.getInstance().pinnedGroups.contains(kamar));
        assertFalse(kamar.useListSize);
        assertEquals(0, roomScreen().selectedIndex);
    }

    @Test
    public void e_broadcastAndInviteByText() throws Exception {
        shortcut('1');
        Harness.waitForScreen("RosterCanvas2");
        menu("Com", "contacts");
        Harness.waitForScreen("CheckList");
        ListScreen list = (ListScreen) ScreenManager.getInstance().getScreen("CheckList");
        while (!((Contact) list.items.elementAt(list.selectedIndex)).tooltip.startsWith("6289876543@")) Harness.key('8');
        Harness.key('5');
        menu("createmsg");
        FormScreen form = (FormScreen) ScreenManager.getInstance().getScreen("broadCastMsg");
        type(form, 1, "kabar gembira");
        field(form, 2);
        Harness.key('5');
        sari.expect("SENDMSG|CHAT|6281234567@chatserver.example|kabar gembira|");

        ByteArrayOutputStream console = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(console, true));
        try {
            menu("mnuInvite");
            form = (FormScreen) ScreenManager.getInstance().getScreen("InvAFriend");
            type(form, 0, "6285550000");
            field(form, 1);
            Harness.key('5');
            Harness.waitFor("the text message", () -> console.toString().contains("SMS to sms://+6285550000: Anda telah di ajak"));
        } finally {
            System.setOut(out);
        }
    }
}
