/*
 * Memory card stand-in for JSR-75 FileConnection under MicroEmulator. Registered by
 * "--impl device.MemoryCard": it enables microemu-jsr-75's file system (which sets
 * microedition.io.file.FileConnection.version) with the folder named by the system property
 * card.root (default stubs/card) as its root; each sub-folder there is a root ("SDCard/").
 */
package device;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.microemu.cldc.file.FileSystem;
import org.microemu.microedition.ImplementationInitialization;

public final class MemoryCard implements ImplementationInitialization {

    private final FileSystem fileSystem = new FileSystem();

    public void registerImplementation(Map parameters) {
        Map card = new HashMap();
        if (parameters != null) {
            card.putAll(parameters);
        }
        // A root passed in parameters is overridden, unlike FileSystem, which would use it.
        card.put(FileSystem.fsRootConfigProperty, new File(System.getProperty("card.root", "stubs/card")).getAbsolutePath());
        fileSystem.registerImplementation(card);
    }

    public void notifyMIDletStart() {
        fileSystem.notifyMIDletStart();
    }

    public void notifyMIDletDestroyed() {
        fileSystem.notifyMIDletDestroyed();
    }
}
