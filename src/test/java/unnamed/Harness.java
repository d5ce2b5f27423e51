package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;
import java.util.stream.Stream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import gateway.Gateway;

import static org.junit.Assert.assertEquals;

/**
 * Test support: the gateway replacement on the ports the client's code names (110 and 80), the
 * MIDlet started in MicroEmulator's headless mode, its keys and the user's steps made of them (main
 * menu, option menus, forms, commands, login), and a second party that speaks the gateway protocol
 * on its own socket. One MIDlet per JVM (surefire forks a JVM per test class).
 */
public final class Harness {
    public static Gateway gateway;

    public interface Condition {
        boolean met() throws Exception;
    }

    /** Starts the gateway on a copy of stubs/data/users.txt and the MIDlet, up to its menu; options go to MicroEmulator. */
    public static void start(String... options) throws Exception {
        File data = File.createTempFile("users", ".txt");
        // The gateway gets a copy, so nothing a run does touches the checked-in file.
        Files.copy(new File("stubs/data/users.txt").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        gateway = new Gateway(110, 80, data, new File("stubs"));
        gateway.start();
        // The caller's options come first; the MIDlet class name must stay last. The test reads
        // the MIDlet's singletons directly, which needs both to share the system class loader.
        // 240x320 is the starting size that EnrollmentTest c makes taller.
        org.microemu.app.Headless.main(Stream.concat(Stream.of(options), Stream.of("--usesystemclassloader", "--resizableDevice", "240",
                "320", "--impl", "device.MemoryCard", "--impl", "device.SmsNetwork", "org.d3s.main.YBMidlet")).toArray(String[]::new));
        waitFor("the main menu", new Condition() {
            public boolean met() {
                return ScreenManager.getInstance().hasScreen("MenuCanvas");
            }
        });
    }

    /** The app's threads change what a condition reads while it reads it: a failed read is "not yet". */
    public static void waitFor(String what, Condition condition) throws Exception {
        // Polled every 50 ms for at most 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!met(condition)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    static boolean met(Condition condition) throws Exception {
        try {
            return condition.met();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Waits for the screen to be the focused one and returns it. */
    public static MenuScreen waitForScreen(final String name) throws Exception {
        waitFor("screen " + name, new Condition() {
            public boolean met() {
                return name.equals(ScreenManager.getInstance().focusedName);
            }
        });
        // The screen is looked up by name, not by focus, so focus moving on after the wait does
        // not change what is returned.
        return ScreenManager.getInstance().getScreen(name);
    }

    public static MenuScreen screen() {
        return ScreenManager.getInstance().getFocusedScreen();
    }

    /** A key press as the device delivers it to the canvas ('5' fire, '2'/'8' up/down, -7/-6 soft keys). */
    public static void key(int keyCode) throws Exception {
        // The main menu takes no key while it turns (focused); a user waits for it too.
        final MenuScreen menu = ScreenManager.getInstance().getFocusedScreen();
        if (menu instanceof MainMenuCanvas) {
            waitFor("the main menu at rest", new Condition() {
                public boolean met() {
                    return !menu.focused;
                }
            });
        }
        // The key runs on the test thread; the pause gives the app's threads time to react before
        // the next key.
        AppController.getInstance().mainCanvas.keyPressed(keyCode);
        Thread.sleep(100);
    }

    /** Text of the first queued notice or dialog, or null. */
    public static String notice() {
        Vector notices = ScreenManager.getInstance().pendingNotices;
        // Field 2 of a queued notice is its text.
        return notices.size() == 0 ? null : ((String[]) notices.elementAt(0))[2];
    }

    /** Waits for the dialog showing text, then answers it with the left soft key (yes) or the right one (no). */
    public static void answer(final String text, boolean yes) throws Exception {
        waitForDialog(text);
        key(yes ? -7 : -6);
    }

    /** Waits for the notice showing text and closes it with fire. */
    public static void dismiss(String text) throws Exception {
        waitForDialog(text);
        key('5');
    }

    static void waitForDialog(final String text) throws Exception {
        waitFor("dialog " + text, new Condition() {
            public boolean met() {
                // The text must be queued and the dialog drawn; a key sent earlier would go to the
                // screen beneath.
                return notice() != null && notice().indexOf(text) != -1 && AppController.getInstance().mainCanvas.dialogVisible;
            }
        });
    }

    /** '*' then the key: that key's shortcut. */
    public static void shortcut(int keyCode) throws Exception {
        key('*');
        key(keyCode);
    }

    /** Turns the main menu down to the entry with that name (it takes keys only at rest) and fires it. */
    public static void mainMenu(String name) throws Exception {
        final MainMenuCanvas menu = (MainMenuCanvas) waitForScreen("MenuCanvas");
        Condition rest = () -> !menu.focused && menu.selectedItem != null;
        waitFor("the main menu at rest", rest);
        // At most 12 steps; the assertion below reports a missing entry.
        for (int i = 0; i < 12 && !name.equals(menu.selectedItem.name); i++) {
            key('8');
            waitFor("the main menu at rest", rest);
        }
        assertEquals(name, menu.selectedItem.name);
        key('5');
    }

    /** Opens the focused screen's option menu and picks the entries by label, submenus first. */
    public static void menu(String... path) throws Exception {
        // The right soft key opens the option menu.
        key(-6);
        for (String label : path) choose(label, '5');
    }

    /** In the open option menu: down to the entry with that label, then the key. */
    public static void choose(String label, int keyCode) throws Exception {
        MenuScreen screen = screen();
        // At most 20 steps down; the assertion reports a missing label.
        for (int i = 0; i < 20 && !screen.currentMenu.first.label.equals(label); i++) key('8');
        assertEquals(label, screen.currentMenu.first.label);
        key(keyCode);
    }

    /**
     * Logs in as an enrolled install does (enrollStatus 4 and the number, as init reads them from
     * RMS): main menu Login, "Nomor Anda ... ?" yes, the login form's password, Login.
     */
    public static void login(String phone) throws Exception {
        final AppController app = AppController.getInstance();
        // The new RMS holds no enrollment, so this sets the state init would read. recoveryCode is
        // the number the "Nomor Anda" prompt shows.
        app.enrollStatus = 4;
        app.session.recoveryCode = phone;
        mainMenu("Login");
        answer("Nomor Anda " + phone, true);
        FormScreen form = (FormScreen) waitForScreen("LoginCanvas");
        // Item 1 is the password field and item 3 the Login button.
        type(form, 1, "rahasia");
        press(form, 3);
        // Also waits for the roster, since tests open it right after login.
        waitFor("the login", () -> app.session.loggedIn && RosterStore.getInstance().getGroupCount() > 0);
    }

    /** Moves the form's focus down to the item. */
    public static void focus(FormScreen form, int item) throws Exception {
        for (int i = 0; i < 8 && form.selected < item; i++) key('8');
        assertEquals(item, form.selected);
    }

    /** Moves the form's focus down to the item and fires it. */
    public static void press(FormScreen form, int item) throws Exception {
        focus(form, item);
        key('5');
    }

    public static void type(FormScreen form, int item, String text) throws Exception {
        focus(form, item);
        type(form, text);
    }

    /** Fire on the form's focused text field opens its TextBox; the text is typed and taken with its Ok. */
    public static void type(FormScreen form, String text) throws Exception {
        key('5');
        // The text is set directly rather than typed key by key.
        form.textbox.setString(text);
        command(form.textbox, "Ok");
    }

    /** Runs the displayable's own command with that label through its listener, as the device does when it is picked. */
    public static void command(Displayable d, String label) throws Exception {
        for (Object c : (Vector) call(d, "getCommands")) {
            if (((Command) c).getLabel().equals(label)) {
                ((CommandListener) call(d, "getCommandListener")).commandAction((Command) c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    /** Selects the row of an LCDUI List and runs its select command. */
    public static void pick(List list, int index) throws Exception {
        list.setSelectedIndex(index, true);
        ((CommandListener) call(list, "getCommandListener")).commandAction(List.SELECT_COMMAND, list);
    }

    static Object call(Displayable d, String method) throws Exception {
        // getCommands and getCommandListener are not public, so they are reached by reflection on
        // Displayable.
        Method m = Displayable.class.getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(d);
    }

    /** The other party: logs in on its own socket and reads what the gateway sends it. */
    public static final class Peer {
        final Socket socket;
        final InputStream in;
        final OutputStream out;
        public final Vector frames = new Vector();

        public Peer(String phone, String password) throws Exception {
            // The same gateway port the client uses.
            socket = new Socket("127.0.0.1", 110);
            in = socket.getInputStream();
            out = socket.getOutputStream();
            Thread reader = new Thread() {
                public void run() {
                    try {
                        while (true) {
                            // Six ASCII digits give the length, then that many bytes. Any failure,
                            // including the socket closing, ends the reader silently.
                            byte[] size = readFully(6);
                            byte[] frame = readFully(Integer.parseInt(new String(size)));
                            String body = new String(frame, "UTF-8");
                            synchronized (frames) {
                                // The flag before the first '|' is dropped, so frames start with
                                // the command.
                                frames.addElement(body.substring(body.indexOf('|') + 1));
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            };
            // A daemon, so a reader blocked on the socket does not keep the JVM alive.
            reader.setDaemon(true);
            reader.start();
            // The constructor returns only after the gateway accepted the login.
            send("CHECKCON|4.0|");
            send("XLOGIN|YB|" + phone + "|" + password + "||test|");
            expect("XLOGIN|YB|OK");
        }

        byte[] readFully(int n) throws Exception {
            byte[] b = new byte[n];
            int got = 0;
            while (got < n) {
                int r = in.read(b, got, n - got);
                if (r < 0) throw new Exception("closed");
                got += r;
            }
            return b;
        }

        public void send(String command) throws Exception {
            byte[] body = ("G|" + command).getBytes("UTF-8");
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            // The length counts the UTF-8 bytes, zero-padded to six digits: a body of 18 bytes
            // gives "000018".
            frame.write(String.format("%06d", body.length).getBytes());
            frame.write(body);
            out.write(frame.toByteArray());
            out.flush();
        }

        /** Waits for, removes and returns the first frame that starts with prefix. */
        public String expect(final String prefix) throws Exception {
            final String[] found = new String[1];
            waitFor("peer frame " + prefix, new Condition() {
                public boolean met() {
                    synchronized (frames) {
                        for (int i = 0; i < frames.size(); i++) {
                            if (((String) frames.elementAt(i)).startsWith(prefix)) {
                                found[0] = (String) frames.elementAt(i);
                                // Removed, so a second expect of the same prefix needs a new
                                // frame.
                                frames.removeElementAt(i);
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });
            return found[0];
        }

        public void close() throws Exception {
            socket.close();
        }
    }
}
