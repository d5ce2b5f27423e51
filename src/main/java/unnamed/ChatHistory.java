/*
 * Holds one conversation's recent messages in arrival order, with unread and highlight counters
 * that callers maintain; addMessage caps the list so the oldest messages fall off.
 */
package unnamed;

import java.util.Vector;

 public final class ChatHistory
{
	public String name;
	public Vector messages;
	public int unreadCount;
	public int highlightCount;
	public boolean visible;

	public ChatHistory()
	{
		this.name = "";
		this.messages = new Vector();
		this.unreadCount = 0;
		this.highlightCount = 0;
		this.visible = true;
	}

	public ChatHistory(String name, String key, boolean shown)
	{
		this.name = name;
		this.messages = new Vector();
		this.unreadCount = 0;
		this.highlightCount = 0;
		this.visible = true;
	}

	/**
	 * Keeps at most 20 messages. The 21st add drops element 0, and each counter loses one but
	 * never goes below zero, so an unreadCount of 3 becomes 2.
	 */
	public final void addMessage(ChatMessage item)
	{
		this.messages.addElement(item);

		if(this.messages.size() > 20)
		{
			this.messages.removeElementAt(0);

			if(this.unreadCount > 0)
				this.unreadCount--;

			if(this.highlightCount > 0)
				this.highlightCount--;
		}
	}

	public final ChatMessage getMessage(int row)
	{
		return (ChatMessage)this.messages.elementAt(row);
	}

	public final int getMessageCount()
	{
		return this.messages.size();
	}

	public final void clearMessages()
	{
		this.messages.removeAllElements();
	}
}
