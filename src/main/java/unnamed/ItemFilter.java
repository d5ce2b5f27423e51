/*
 * Callback that accepts or rejects a given DelimitedReader.
 */
package unnamed;

public interface ItemFilter {

    public boolean accept(DelimitedReader reader);
}
