package unnamed;

import java.util.Calendar;

/**
 * Takes an incoming one-to-one message, SENDMSG|CHAT|from|text|: the line joins the sender's
 * thread, is kept in the chat history when that is on, and the user is told of it.
 */
public final class ChatHandler implements ItemFilter {

	public final boolean accept(DelimitedReader reader) {
		// The first token is consumed even when the item is rejected.
		if (!reader.readToken().equals("SENDMSG")) {
			return false;
		}

		// The second token, CHAT in the documented form, is skipped without being checked.
		reader.readToken();
		String from = reader.readToken();
		String text = reader.readToken();
		AppController state = AppController.getInstance();
		String time = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":" + Calendar.getInstance().get(Calendar.MINUTE);
		ChatMessage message = state.buildChatMessage("", from, text, time, false, "0x0000FF");

		MessageManager.getInstance().addMessage(message);
		ChatClient.getInstance().handleIncoming(from);
		if (state.chatHistoryEnabled) {
			state.addChatMessage(from, message);
		}
		return true;
	}
}
