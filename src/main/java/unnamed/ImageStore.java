/*
 * Keeps decoded images in a name-keyed table behind a lazily created singleton, and separately
 * fetches one image over HTTP. postImage sends the form-encoded parameters as a POST body, reads
 * the whole response and decodes it only when its size matches the declared length. The raw bytes
 * stay in the static lastBytes until the next call. Failures are reported through ErrorStore and
 * give null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class ImageStore {

    public static ImageStore instance;
    public Hashtable images;

    public static byte[] lastBytes;
		
	public ImageStore() {
		// Only the side effects of this call matter; its result is discarded.
		RmsStore.getInstance();
		this.images = new Hashtable();
	}

	public final static ImageStore getInstance() {
		if (instance == null) {
			instance = new ImageStore();
		}
		return instance;
	}
	
	public final void putImage(String name, Image image) {
		this.images.put(name, image);
	}

	public final Image getImage(String name) {
		Image img;
		img = (Image) this.images.get(name);
		
		return img;
	}


	public static Image postImage(String url, String params) {
		AppController.getInstance().showProgressMessage("Mendownload gambar");

		Image image = null;
		// Cleared first so a failed or rejected download never leaves the previous image's bytes
		// visible.
		lastBytes = null;

		try {
			HttpConnection c = (HttpConnection) Connector.open(url);
			c.setRequestMethod(HttpConnection.POST);
			c.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			OutputStream dos = c.openOutputStream();
			dos.write(params.getBytes());
			dos.close();
			dos = null;
			byte[] imageData = null;

			DataInputStream dis =  c.openDataInputStream();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] data = null;
			int ch;
			// getLength is -1 when the server sends no length, so only an explicit zero skips
			// reading.
			int length = (int) c.getLength();
			if (length != 0) {
				data = new byte[1024];

				while ((ch = dis.read(data, 0, data.length)) != -1) {
					baos.write(data, 0, ch);
				}

				baos.flush();

				imageData = baos.toByteArray(); 

				// A negative length means unknown and is accepted as is. Otherwise a body of a
				// different size leaves image null, e.g. 1200 bytes read against a declared 1500.
				if (length < 0 || imageData.length == length) {
					try {
						lastBytes = imageData;
						image = Image.createImage(imageData, 0, imageData.length);
						AppController.getInstance().showProgress();
					}
					catch (Exception e) {
						image = null;
					}
				}

			}
			else {
				lastBytes = null;
				image = null;
			}
			baos.close();
			baos = null;
			dis.close();
			dis = null;
			c.close();
			c = null;
			imageData = null;
			data = null;
		} catch (Exception e) {
            e.printStackTrace();
			ErrorStore
					.setErrorMessage("Error Posting Image in FileStore " + e.toString());
		} catch (OutOfMemoryError e) {
            e.printStackTrace();
			ErrorStore.setErrorMessage("Outof Memory in Posting Image in FileStore " + e.toString());
		}

		return image;
	}

}
