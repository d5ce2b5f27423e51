/*
 * Parses a comma-separated integer list into an array and then hands out its values in turn,
 * choosing one by the screen manager's shared tick counter; parseValueCsv must run before
 * pickValue.
 */
package unnamed;

import java.util.Vector;

public final class CsvIntPicker {
    public String key;
    public String label;
    public String prefix = "";
    public String hint;
    public String valueCsv;
    public int[] values;

    public final int pickValue() {
        // With values {5, 9, 2} and tickCounter 7, 7 % 3 = 1 picks 9.
        int idx = ScreenManager.getInstance().tickCounter % this.values.length;
        return this.values[idx];
    }

    public final void parseValueCsv() {
        Vector tokens = new Vector();
        int prev = 0;
        int idx = this.valueCsv.indexOf(",");
        while (idx != -1) {
            tokens.addElement(this.valueCsv.substring(prev, idx));
            prev = idx + 1;
            idx = this.valueCsv.indexOf(",", prev);
        }
        // The text after the last comma is always added, so a string with no comma yields one
        // value.
        tokens.addElement(this.valueCsv.substring(prev));

        this.values = new int[tokens.size()];
        int i = 0;
        while (i < this.values.length) {
            this.values[i] = Integer.parseInt((String) tokens.elementAt(i));
            ++i;
        }

        tokens.removeAllElements();
    }

}
