package unnamed;

public final class ChatMessage {
	
	public String sender;
	public String body;
	public String[] recipients;
	public String time;
	public String colorHex;
	
	public ChatMessage() {
		sender = "";
		body = "";
		recipients = null;
		time = "";
		colorHex = "0xFF0000";
	}
	
	public ChatMessage(String sender, String body, String[] recipients, String time, String color) {
		this.sender = sender;
		this.body = body;
		this.recipients = recipients;
		this.time = time;
		this.colorHex = color;
	}
	
	public final int getColor() {
		if (colorHex.equals("")) return 0xFF0000;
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
