/*
 * Keeps a group's members and a short chat log. Members are matched by their name field: mergeItem
 * adds or refreshes them, removeItem drops them, and sortItems reorders them in place by
 * compareByRoleAndName. getCount reports either the list length or totalCount, depending on
 * useListSize, and of these methods only removeItem adjusts totalCount. The message log has the
 * same 20-entry cap as ChatHistory.
 */
package unnamed;

import java.util.Vector;

 public final class ContactGroup
{

	public String name;
	public String label;
	public int id;
	public Vector items;
	public Vector messages;
	public boolean useListSize;
	public int totalCount;
	public int unreadCount;
	public int highlightCount;
	public boolean visible;

	public String key;

	public ContactGroup()
	{
		this.key = "";
		this.name = "";
		this.id = 0;
		this.items = new Vector();
		this.messages = new Vector();
		this.label = "";
		this.unreadCount = 0;
		this.highlightCount = 0;
		this.visible = true;
	}

	public ContactGroup(String name, int id, String key)
	{
		this.name = name;
		this.id = id;
		this.items = new Vector();
		this.messages = new Vector();
		this.unreadCount = 0;
		this.highlightCount = 0;
		this.visible = true;
		this.label = "";
		this.key = key;
	}

	/**
	 * An existing member only has its role replaced, so this method never adds a second entry with
	 * the same name. totalCount is left unchanged.
	 */
	public final void mergeItem(RoomMember item)
	{
		int count = this.items.size();

		for(int i = 0; i < count; i++)
		{
			if(this.getItem(i).name.equals(item.name))
			{
				if(!this.getItem(i).role.equals(item.role))
					this.getItem(i).role = item.role;

				return;
			}
		}

		this.items.addElement(item);
	}

	/**
	 * Clamps the index: -1 maps to 0, and anything at or past the end maps to the last member, so
	 * a list of 3 answers row 7 with element 2. The list must not be empty.
	 */
	public final RoomMember getItem(int row)
	{
		if(row == -1)
			row = 0;

		if(row >= items.size())
			row = items.size() - 1;

		return (RoomMember)this.items.elementAt(row);
	}

	public final RoomMember findItem(String objectId)
	{
		int count = this.items.size();
		RoomMember item = null;

		for(int i = 0; i < count; i++)
		{
			RoomMember candidate = (RoomMember)this.items.elementAt(i);

			if(candidate.getName().equals(objectId))
			{
				item = candidate;
				break;
			}
		}

		return item;
	}

	/**
	 * Loops up to getCount, which may be totalCount rather than the list size, and getItem clamps
	 * indexes past the end. Only the first member with a matching name is removed, and totalCount
	 * drops by one with it. Exceptions are printed, not thrown.
	 */
	public final void removeItem(String objectId)
	{
		int count = this.getCount();

		try
		{
			for(int i = 0; i < count; i++)
			{
				RoomMember item = getItem(i);

				if(item.name.equals(objectId))
				{
					this.totalCount--;
					this.items.removeElementAt(i);
					break;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public final int getCount()
	{
		return this.useListSize ? this.items.size() : this.totalCount;
	}

	public final void clearItems()
	{
		this.items.removeAllElements();
		System.gc();
	}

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

	/**
	 * Two-ended selection sort. Each pass finds the smallest and largest members of the range
	 * i..length, swaps the smallest into i and the largest into length, then narrows the range at
	 * both ends. Returns the same Vector.
	 */
	public final Vector sortItems()
	{
		int length = this.items.size() - 1;

		for(int i = 0; i < length; i++)
		{
			int min = i;
			int max = i;

			Object minVal = this.items.elementAt(min); //FIXME: Has no effect?
			Object maxVal = this.items.elementAt(max); //FIXME: Has no effect?

			RoomMember memberA;
			RoomMember memberB;
			RoomMember memberC;

			for(int j = i + 1; j <= length; j++)
			{
				memberA = (RoomMember)this.items.elementAt(min);
				memberB = (RoomMember)this.items.elementAt(max);
				memberC = (RoomMember)this.items.elementAt(j);

				if(memberC.compareByRoleAndName(memberA) == -1)
					min = j;

				if(memberC.compareByRoleAndName(memberB) == 1)
					max = j;
			}

			Object swap = this.items.elementAt(min);
			this.items.setElementAt(this.items.elementAt(i), min);
			this.items.setElementAt(swap, i);

			// If the largest member was at i, the first swap has just moved it to index min. For
			// example, [C, A, B] gives min 1 and max 0; C lands at index 1 and is then moved to
			// the end.
			if(max == i)
			{
				swap = this.items.elementAt(min);
				this.items.setElementAt(this.items.elementAt(length), min);
				this.items.setElementAt(swap, length);
			}
			else
			{
				swap = this.items.elementAt(max);
				this.items.setElementAt(this.items.elementAt(length), max);
				this.items.setElementAt(swap, length);
			}

			length--;
		}

		return this.items;
	}
}
