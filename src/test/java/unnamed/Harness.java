package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import gateway.Gateway;

/**
 * Test support: the gateway replacement on the ports the client's code names (110 and 80), the
 * MIDlet started in MicroEmulator's headless mode, its keys, and a second party that speaks the
 * gateway protocol on its own socket. One MIDlet per JVM (surefire forks a JVM per test class).
 */
public final class Harness {
    public static Gateway gateway;

    public interface Condition {
        boolean met() throws Exception;
    }

    /** Starts the gateway on a copy of stubs/data/users.txt and the MIDlet, up to its menu. */
    public static void start() throws Exception {
        File data = File.createTempFile("users", ".txt");
        Files.copy(new File("stubs/data/users.txt").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        gateway = new Gateway(110, 80, data, new File("stubs"));
        gateway.start();
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320",
                "--impl", "device.MemoryCard", "--impl", "device.SmsNetwork", "org.d3s.main.YBMidlet"});
        waitFor("the main menu", new Condition() {
            public boolean met() {
                return ScreenManager.getInstance().hasScreen("MenuCanvas");
            }
        });
    }

    /** The app's threads change what a condition reads while it reads it: a failed read is "not yet". */
    public static void waitFor(String what, Condition condition) throws Exception {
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

    public static void waitForScreen(final String name) throws Exception {
        waitFor("screen " + name, new Condition() {
            public boolean met() {
                return name.equals(ScreenManager.getInstance().focusedName);
            }
        });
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
        AppController.getInstance().mainCanvas.keyPressed(keyCode);
        Thread.sleep(100);
    }

    /** Text of the first queued notice or dialog, or null. */
    public static String notice() {
        Vector notices = ScreenManager.getInstance().pendingNotices;
        return notices.size() == 0 ? null : ((String[]) notices.elementAt(0))[2];
    }

    /** Waits for the dialog showing text, then answers it with the left soft key (yes) or the right one (no). */
    public static void answer(final String text, boolean yes) throws Exception {
        waitFor("dialog " + text, new Condition() {
            public boolean met() {
                return notice() != null && notice().indexOf(text) != -1 && AppController.getInstance().mainCanvas.dialogVisible;
            }
        });
        key(yes ? -7 : -6);
    }

    /** The other party: logs in on its own socket and reads what the gateway sends it. */
    public static final class Peer {
        final Socket socket;
        final InputStream in;
        final OutputStream out;
        public final Vector frames = new Vector();

        public Peer(String phone, String password) throws Exception {
            socket = new Socket("127.0.0.1", 110);
            in = socket.getInputStream();
            out = socket.getOutputStream();
            Thread reader = new Thread() {
                public void run() {
                    try {
                        while (true) {
                            byte[] size = readFully(6);
                            byte[] frame = readFully(Integer.parseInt(new String(size)));
                            String body = new String(frame, "UTF-8");
                            synchronized (frames) {
                                frames.addElement(body.substring(body.indexOf('|') + 1));
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            };
            reader.setDaemon(true);
            reader.start();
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
