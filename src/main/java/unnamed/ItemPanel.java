package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Panel berisi daftar item input.
 */
public final class ItemPanel {

    /** Item yang dikelola oleh panel. */
    public Vector items = new Vector();
    public ButtonItem owner;
    public String description;
    /** Lebar panel dalam piksel. */
    public int width;
    /** Judul panel. */
    public String title;
    /** Cache teks yang sudah dibungkus. */
    public Vector wrappedLines = new Vector();

    /**
     * Membuat panel baru dengan lebar awal.
     *
     * @param width lebar panel dalam piksel.
     */
    public ItemPanel(int width) {
        this.width = width;
    }

    /**
     * Mengatur teks panel.
     *
     * @param text teks yang akan disimpan.
     * @param wrap <code>true</code> jika teks harus dibungkus otomatis.
     */
    public final void setText(String text, boolean wrap) {
        if (wrap) {
            // The text wraps to the panel width minus 20. This replaces wrappedLines and leaves
            // title untouched.
            this.wrappedLines = ImageUtil.wrapText(
                    text, Theme.monospaceFont, 5, this.width - 20);
            this.wrappedLines.size();
        } else {
            // Unwrapped text becomes the title and leaves wrappedLines as it was.
            this.title = text;
        }
    }

    /**
     * Mengembalikan jumlah item pada panel.
     *
     * @return jumlah item.
     */
    public final int getSize() {
        return this.items.size();
    }

    /**
     * Menambah input teks baru di dalam panel.
     *
     * @param name nama internal widget.
     * @param label label yang ditampilkan.
     * @param type jenis input.
     * @param value teks petunjuk input.
     * @param readOnly diteruskan ke konstruktor input.
     * @param enabled apakah widget bisa diinteraksi.
     */
    public final void addTextField(String name, String label, int type, String value, boolean readOnly, boolean enabled) {
        // The field width is the panel width minus 15, and value is shown as a hint rather than as
        // text.
        TextInputItem item = new TextInputItem("txtfield", name, label, type, this.width - 15, readOnly);
        item.hint = value;
        item.enabled = enabled;
        this.items.addElement(item);
    }

    /**
     * Menambah checkbox/opsi baru.
     *
     * @param name nama internal widget.
     * @param label label tampil.
     * @param value nilai opsi.
     * @param checked apakah status awal tercentang.
     * @param enabled apakah widget aktif.
     */
    public final void addOption(String name, String label, String value, boolean checked, boolean enabled) {
        CheckBoxItem item = new CheckBoxItem(name, label, value, checked);
        // For options, the panel width minus 15 goes into padding, not width.
        item.padding = this.width - 15;
        item.enabled = enabled;
        this.items.addElement(item);
    }

    /**
     * Menambah tombol dengan caption dasar.
     *
     * @param name nama widget.
     * @param label label tombol.
     * @param caption teks tombol.
     */
    public final void addButton(String name, String label, String caption) {
        RatingItem item = new RatingItem(name, label);
        item.setText(caption);
        // Buttons use the gauge state, while image items use the button state.
        item.setState(RatingItem.STATE_GAUGE);
        this.items.addElement(item);
    }

    /**
     * Menambah elemen berbasis gambar.
     *
     * @param name nama widget.
     * @param label label tampil.
     * @param image ikon yang ditampilkan.
     */
    public final void addImageItem(String name, String label, Image image) {
        RatingItem item = new RatingItem(name, label);
        item.padding = this.width - 15;
        item.image = image;
        item.setState(RatingItem.STATE_BUTTONS);
        this.items.addElement(item);
    }

    /**
     * Menambah item umum ke panel.
     *
     * @param item instance item.
     */
    public final void addItem(Item item) {
        this.items.addElement(item);
    }

    /**
     * Mengembalikan jumlah elemen terdaftar di panel.
     *
     * @return ukuran daftar item.
     */
    public final int getItemCount() {
        // This returns the same count as getSize.
        return this.items.size();
    }

    /**
     * Mengosongkan seluruh elemen panel.
     */
    public final void clearItems() {
        // Only items are cleared. title and wrappedLines keep their contents.
        this.items.removeAllElements();
    }
}
