package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * <p>
 *  Menyimpan halaman widget berdasarkan nama kunci.
 *  Kelas ini juga dipakai untuk menampilkan dialog input teks.
 * </p>
 */
public final class CommandRouter implements CommandListener {

    /** Nama yang dibersihkan saat dispose. */
    public String title;

    /** Peta antara kunci widget dan objek <code>ListItem</code>. */
    public Hashtable registry;

    /** Tabel tambahan yang dibersihkan saat dispose. */
    public Hashtable cache;

    /** Kunci halaman yang sedang terbuka, <code>null</code> jika belum ada. */
    public String currentKey = null;

    /** Referensi ke kelas utama aplikasi untuk menampilkan layar lain. */
    public AppController display;

    /** Ditandai setelah respons widget diterima. */
    public boolean pendingUpdate;

    /** Aksi yang dijalankan setelah respons widget diproses. */
    public String pendingFile;
    
    /** Instance singleton kelas ini. */
    public static CommandRouter instance;
    
    /** Menyimpan textbox terakhir yang dibuka. */
    public TextBox textBox;

    /** Menyimpan <code>AttributeTable</code> pemilik nilai input. */
    public AttributeTable owner;

    /** Menyimpan kunci di dalam <code>AttributeTable</code> yang akan diisi. */
    public String targetKey;

    /**
     * Membuat instance yang mengambil acuan ke kelas utama aplikasi.
     */
    public CommandRouter() {
        // The constructor needs AppController to exist already, because it keeps that instance for
        // every later screen change.
        this.display = AppController.getInstance();
        this.registry = new Hashtable();
        this.cache = new Hashtable();
    }

    /**
     * Mengembalikan singleton <code>CommandRouter</code>.
     *
     * @return instance <code>CommandRouter</code> yang siap digunakan.
     */
    public static CommandRouter getInstance() {
        // The router is built on first use. dispose() clears this field, so the next call builds a
        // new router with empty tables.
        if (instance == null) instance = new CommandRouter();
        return instance;
    }

    /**
     * Menyambungkan kunci widget dengan objek <code>ListItem</code>.
     *
     * @param key kunci widget.
     * @param page halaman yang disimpan.
     */
    public final void register(String key, ListItem page) {
        this.registry.put(key, page);
    }

    /**
     * Mengambil <code>ListItem</code> untuk kunci yang sedang terbuka.
     *
     * @return halaman aktif atau <code>null</code> jika tidak ada.
     */
    public final ListItem getCurrent() {
        ListItem page;
        // This is null when no page is open or when currentKey has no registered page.
        return this.currentKey != null && (page = (ListItem)this.registry.get(this.currentKey)) != null ? page : null;
    }
   
    /** Menampilkan layar input teks dengan batasan input yang diberikan. */
    public final void showTextBox(String title, String text, int kind, AttributeTable owner, String key) {
        this.owner = owner;
        this.targetKey = key;
        // The listener is attached only when the box is built. The box is also discarded after Ok
        // or Back, so this branch normally runs for each new prompt.
        if (this.textBox == null) {
            this.textBox = new TextBox(title, text, 100, kind);
            this.textBox.addCommand(new Command("Ok", "Ok", Command.OK, 1));
            this.textBox.addCommand(new Command("Kembali", "Kembali", Command.BACK, 1));
            this.textBox.setCommandListener(this);
        } else {
            this.textBox.setTitle(title);
            this.textBox.setString(text);
            this.textBox.setMaxSize(100);
            if (kind == TextField.PASSWORD) {
                this.textBox.setConstraints(TextField.PASSWORD);
            } else {
                this.textBox.setConstraints(kind);
            }
        }
        this.display.showDisplayable(this.textBox);
    }

    /** Menerima aksi menu pada textbox dan memperbarui atribut terkait. */
    public final void commandAction(Command command, Displayable screen) {
        if (screen instanceof TextBox) {
            if (command.getCommandType() == Command.OK) {
                String value = this.textBox.getString();
                // The value goes into whichever table and key the last showTextBox call set.
                this.owner.values.put(this.targetKey, value);
                // The box is dropped so the next prompt starts with fresh title, text and
                // constraints.
                this.textBox = null;
                this.display.initCanvas();
            } else if (command.getCommandType() == Command.BACK) {
                this.textBox = null;
                this.display.initCanvas();
            }
        }
    }

    /**
     * Membersihkan seluruh tabel dan menghapus instance singleton agar dapat dibuat ulang.
     */
    public final void dispose() {
        this.title = null;
        this.cache.clear();
        // After this the tables are null, so register or getCurrent on this object would throw.
        // Callers must go through getInstance again.
        this.registry.clear();
        this.cache = null;
        this.registry = null;
        instance = null;
    }
}
