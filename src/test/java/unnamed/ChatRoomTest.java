/*
 * JUnit runs the tests in name order, and they share one started emulator, one login and one
 * gateway peer. Each test starts from what the ones before it left. The peer is kicked in a and
 * joins again in b, and d opens its menus on the room screen that c left open. The peer's send
 * puts a protocol line on the gateway, and expect waits for the line the MIDlet should send. The
 * helpers walk the screens only through key presses and menu labels.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Chat rooms, room moderation, invites and broadcast. The MIDlet is budi; Sari is a peer. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatRoomTest {
    /**
     * The one peer shared by every test in this class.
     */
    static Harness.Peer sari;

    @BeforeClass
    public static void start() throws Exception {
        Harness.start();
        sari = new Harness.Peer("6289876543", "rahasia");
        // The login prompt is declined, and the helper then logs in with the number.
        Harness.answer("login sekarang", false);
        Harness.login("6281234567");
    }

    static ContactGroup lobby() {
        // Null until the room list has brought the lobby.
        return MessageManager.getInstance().getGroup("lobby");
    }

    static ChatScreen roomScreen() {
        return (ChatScreen) ScreenManager.getInstance().getScreen("ChatRoomCanvas");
    }

    static String lastLine(ContactGroup room) {
        // The first wrapped line of the newest message.
        return room.getMessage(room.getMessageCount() - 1).lines[0];
    }

    /** Room list, then fire on the lobby row (below the saved-rooms and "Room tersedia" headers). */
    static void openLobby() throws Exception {
        Harness.shortcut('3');
        RoomListScreen list = (RoomListScreen) Harness.waitForScreen("RoomListCanvas");
        while (list.selectedIndex < 2) Harness.key('8');
        Harness.key('5');
        Harness.waitForScreen("ChatRoomCanvas");
    }

    static void say(String text) throws Exception {
        // The fire key opens the text box, which is then filled and sent with its "Kirim" command.
        Harness.key('5');
        roomScreen().textBox.setString(text);
        Harness.command(roomScreen().textBox, "Kirim");
    }

    /** Member list, the member picked with the down key, then that action from its menu. */
    static void onMember(String name, String action) throws Exception {
        Harness.menu("viewMem");
        MemberMenu members = (MemberMenu) Harness.waitForScreen("MemberList");
        while (!lobby().getItem(members.selectedIndex).name.equals(name)) Harness.key('8');
        Harness.menu(action);
    }

    @Test
    public void a_joinTalkKickAndSearch() throws Exception {
        // the room screen before any room is joined takes the up and down keys
        Harness.shortcut('9');
        Harness.waitForScreen("ChatRoomCanvas");
        // Up and down go to the room screen before any room is joined; -7 then leaves it.
        Harness.key('2');
        Harness.key('8');
        Harness.key(-7);

        Harness.shortcut('3');
        Harness.waitForScreen("RoomListCanvas");
        Harness.menu("list");
        // Waits until the fetched room list has made a group named "lobby".
        Harness.waitFor("the room list", () -> MessageManager.getInstance().groups.containsKey("lobby"));
        openLobby();
        // Joining pins the room's group.
        assertTrue(MessageManager.getInstance().pinnedGroups.contains(lobby()));
        Harness.waitFor("budi in the room", () -> lobby().findItem("budi") != null);
        // The MIDlet's user holds the moderator role in this room.
        assertEquals("moderator", lobby().findItem("budi").role);

        sari.send("CHAT|JOIN|lobby|");
        Harness.waitFor("sari in the room", () -> lobby().findItem("sari") != null);
        sari.send("CHAT|SENDMSG|lobby|halo semua|");
        // Other members' lines are shown as the nick in angle brackets, then the text.
        Harness.waitFor("sari's line", () -> lastLine(lobby()).equals("<sari> halo semua"));
        say("hai sari");
        // The MIDlet's own line reaches the peer as RETMSG, with the room and the sender's nick.
        sari.expect("CHAT|RETMSG|lobby|budi|hai sari|");

        onMember("sari", "Kick");
        // After the Kick is confirmed, the peer gets a LEAVE line for itself and the member drops
        // out of the list.
        Harness.answer("Kick sari dari room", true);
        sari.expect("CHAT|LEAVE|lobby|sari|");
        Harness.waitFor("sari out", () -> lobby().findItem("sari") == null);

        Harness.shortcut('3');
        Harness.menu("search");
        FormScreen form = (FormScreen) ScreenManager.getInstance().getScreen("SearchChatRoom");
        // Searching for a room name that does not exist gives the "not found" notice, which is
        // dismissed.
        Harness.type(form, 0, "tidakada");
        Harness.press(form, 1);
        Harness.dismiss("Tidak ada room yang Anda maksud");
    }

    @Test
    public void b_muteReachesTheRoom() throws Exception {
        // The peer joins again, since it was kicked at the end of a.
        sari.send("CHAT|JOIN|lobby|");
        Harness.waitFor("sari back", () -> lobby().findItem("sari") != null);
        openLobby();
        onMember("sari", "Mute");
        sari.expect("CHAT|MUTE|lobby|sari|");
        // A muted member has its active flag set.
        Harness.waitFor("sari muted", () -> lobby().findItem("sari").active);

        // after yes on Grant a screen is shown again and takes keys
        onMember("sari", "Grant");
        Harness.answer("Grant Moderatorship", true);
        // Granting sends a JOIN line with the "moderator" role.
        sari.expect("CHAT|JOIN|lobby|sari|moderator|");
        assertNotNull(Harness.screen());
        // Key -6 opens the menu, as inSubmenu shows.
        Harness.key(-6);
        assertTrue(Harness.screen().inSubmenu);
    }

    @Test
    public void c_fastChatShowsOwnLineAtOnce() throws Exception {
        Harness.shortcut('3');
        // Fast chat is switched on from the room list menu, and its notice is dismissed.
        Harness.menu("togglefast");
        Harness.dismiss("Chatting cepat hidup");
        openLobby();
        int before = lobby().getMessageCount();
        say("cepat");
        // shown before the gateway's echo (sent lines leave after a second), and not again after it
        assertEquals(before + 1, lobby().getMessageCount());
        sari.expect("CHAT|RETMSG|lobby|budi|cepat|");
        // A half-second wait lets the echo arrive; the count must not grow a second time.
        Thread.sleep(500);
        assertEquals(before + 1, lobby().getMessageCount());
    }

    @Test
    public void d_invitesPasswordRoomAndKick() throws Exception {
        // The invite list opens on the room screen left by c. Fire ticks the first entry, and a
        // second "invite" sends a CHAT INVITE line for the lobby.
        Harness.menu("invite");
        Harness.waitForScreen("CheckList");
        Harness.key('5');
        Harness.menu("invite");
        sari.expect("CHAT|INVITE|lobby|budi|");

        // The peer makes a room with a password and then invites the MIDlet's number to it.
        sari.send("CHAT|JOIN|kamar|kunci|");
        sari.send("CHAT|INVITE|kamar|1|6281234567@chatserver.example|");
        Harness.answer("mengajak Anda ke room kamar", true);
        // Accepting the invite asks for the room password, which is typed and sent.
        FormScreen form = (FormScreen) Harness.waitForScreen("chgRoomPass");
        Harness.type(form, 0, "kunci");
        Harness.press(form, 1);
        ContactGroup kamar = MessageManager.getInstance().getGroup("kamar");
        // The new room is pinned second and its tab becomes the selected one.
        Harness.waitFor("kamar's tab", () -> MessageManager.getInstance().pinnedGroups.indexOf(kamar) == 1
                && roomScreen().selectedIndex == 1);

        sari.send("CHAT|KICK|kamar|budi|");
        // Being kicked unpins the room, clears useListSize and moves the tab back to the first
        // one.
        Harness.waitFor("out of kamar", () -> !MessageManager.getInstance().pinnedGroups.contains(kamar)
                && !kamar.useListSize && roomScreen().selectedIndex == 0);
    }

    @Test
    public void e_broadcastAndInviteByText() throws Exception {
        Harness.shortcut('1');
        Harness.waitForScreen("RosterCanvas2");
        Harness.menu("Com", "contacts");
        // The contact checklist is walked down to the peer's row by the start of its tooltip id,
        // and fire ticks it.
        ListScreen list = (ListScreen) Harness.waitForScreen("CheckList");
        while (!((Contact) list.items.elementAt(list.selectedIndex)).tooltip.startsWith("6289876543@")) Harness.key('8');
        Harness.key('5');
        Harness.menu("createmsg");
        FormScreen form = (FormScreen) ScreenManager.getInstance().getScreen("broadCastMsg");
        // Field 1 takes the text and field 2 sends it; the peer gets it as a SENDMSG CHAT line
        // from the MIDlet's id.
        Harness.type(form, 1, "kabar gembira");
        Harness.press(form, 2);
        sari.expect("SENDMSG|CHAT|6281234567@chatserver.example|kabar gembira|");

        ByteArrayOutputStream console = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // System.out is captured so the text message the emulator prints can be seen, and restored
        // in finally so later output is not captured.
        System.setOut(new PrintStream(console, true));
        try {
            Harness.menu("mnuInvite");
            form = (FormScreen) ScreenManager.getInstance().getScreen("InvAFriend");
            Harness.type(form, 0, "6285550000");
            Harness.press(form, 1);
            Harness.waitFor("the text message", () -> console.toString().contains("SMS to sms://+6285550000: Anda telah di ajak"));
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void f_foldedListsCountAsOneRow() throws Exception {
        Harness.shortcut('3');
        RoomListScreen list = (RoomListScreen) Harness.waitForScreen("RoomListCanvas");
        while (list.selectedIndex > 2) Harness.key('2');
        while (list.selectedIndex < 2) Harness.key('8');
        // The test takes roomItems element 1 as the room on that row and checks that the bookmark
        // adds it.
        Object room = list.roomItems.elementAt(1);
        Harness.menu("bookmark");
        assertTrue(AppController.getInstance().bookmarkRooms.contains(room));
        // the saved rooms folded: the row below is "Room tersedia", with no unbookmark to offer
        while (list.selectedIndex > 0) Harness.key('2');
        // Fire on row 0 folds the saved rooms. Down then lands on the next header, and the menu
        // opened with -6 has item 5 unavailable.
        Harness.key('5');
        Harness.key('8');
        Harness.key(-6);
        assertFalse(list.rootMenu.getItem(5).available);
        Harness.key(-7);
        // down stops at the last room shown
        for (int i = 0; i < 8; i++) Harness.key('8');
        // Eight downs stop at roomItems.size(), the last room shown.
        assertEquals(list.roomItems.size(), list.selectedIndex);
        // and at "Room tersedia" once that is folded too
        while (list.selectedIndex > 1) Harness.key('2');
        // With row 1 folded as well, down stays on row 1.
        Harness.key('5');
        Harness.key('8');
        assertEquals(1, list.selectedIndex);
    }
}
