/*
 * Carries one chat entry (peer, sender, text lines, time and a hex color text), and getColor turns
 * the color text into an RGB int.
 */
package unnamed;

public final class ChatMessage {
	
	public String peer;
	public String senderName;
	public String[] lines;
	public String time;
	public String colorHex;
	
	public ChatMessage() {
		peer = "";
		senderName = "";
		lines = null;
		time = "";
		colorHex = "0xFF0000";
	}
	
	public ChatMessage(String peer, String senderName, String[] lines, String time, String color) {
		this.peer = peer;
		this.senderName = senderName;
		this.lines = lines;
		this.time = time;
		this.colorHex = color;
	}
	
	public final int getColor() {
		if (colorHex.equals("")) return 0xFF0000;
		// Everything up to and including the first x is stripped and stored back, so 0x0000FF
		// becomes 0000FF and returns 255; hex that fails to parse gives 0xFF0000.
		colorHex = colorHex.substring(colorHex.indexOf("x") + 1, colorHex.length());
		int result;
		try {
			result = Integer.parseInt(colorHex, 16);
		} catch (Exception e) {
			result = 0xFF0000;
		}
		return result;
	}
	
}
