package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Process-wide store of roster items keyed by name, with an ordered list of groups and a name
 * index over the same groups; the two group structures are kept in step by addGroup and
 * removeGroup.
 */
public final class RosterStore {
	
	public static RosterStore instance;
	public Hashtable items = new Hashtable();
	public Vector groups = new Vector();
	public Hashtable groupsByName = new Hashtable();
	public String defaultGroup;

	/**
	 * Get the shared instance of the roster store.
	 */
	public static RosterStore getInstance() {
		// Lazy creation with no synchronization, so two threads calling this first can each build
		// a separate store.
		if (instance == null) {
			instance = new RosterStore();
		}
		return instance;
	}

	/**
	 * This is private to force use as a Singleton
	 */
	private RosterStore() {
	}

	public final void removeEmptyGroups() {
		
		
		//loop through all the groups in store
		for (int i = 0; i < getGroupCount(); ) {
			//check the group contents
			if (getGroup(i).members.size() == 0) {
				// The index is not advanced after a removal, because the following group shifts
				// down into slot i.
				removeGroup(i);
			}
			else {
				i++;
			}
		}//for
	}

	/**
	 * check if we have a user with this name already as one of the items
	 */
	public final boolean containsItem(String name) {
		return items.containsKey(name);
	}

	/**
	 * returns the item's display name, or else the name up to its "@"
	 */
	public final String getDisplayName(String name) {
		String displayName = name;

		// For "bob@host" the fallback becomes "bob"; a name with no "@" is returned unchanged
		// unless a non-blank display name is stored.
		int tagStart = name.indexOf("@");
		if (tagStart != -1) {
			displayName = displayName.substring(0, tagStart);
		}

		RosterContact item = getItem(name);
		if (item != null) {
			if (item.displayName != null && item.displayName.trim().length() > 0) {
				displayName = item.displayName;
			}
		}
		return displayName;
	}

	private void putItem(RosterContact item) {
		
		items.put(item.name, item);
		
	}

	/**
	 * create and add an item to the store
	 * 
	 * @param groups:
	 *          names of the groups to add the item to, or null
	 */
	public final RosterContact addItem(String name, String displayName, String[] groups) {
		// Defaults: priority 1, empty raw id and status, alert value "0"; the "none" show and
		// empty icon are not stored anywhere.
		return addItem(name, displayName, 1, "", "", "none", "", groups, "0");
	}

	/**
	 * create and add an item to the store
	 * 
	 * @param groups:
	 *          names of the groups to add the item to, or null
	 */
	public final RosterContact addItem(String name, String displayName, int online, String status, String icon, String show, String buddyGroup,
			String[] groups, String alertS) {

		RosterContact item = null;

		//add item if not already there
		if (!containsItem(name)) {
			// Only some arguments are kept: status goes to rawId, buddyGroup to status and alertS
			// to group, while icon and show are dropped.
			item = new RosterContact();
			item.name = name;
			item.displayName = displayName;
			item.priority = online;
			item.rawId = status;
			item.status = buddyGroup;
			item.group = alertS;
			
			putItem(item);

			if (groups != null) {
				for (int i = 0; i < groups.length; i++) {
					//get the group index
					int groupIndex = indexOfGroup(groups[i]);
					if (groupIndex == -1) {
						// The new group is appended last, so the -1 index passed next makes
						// addToGroup pick that last group.
						addGroup(groups[i]);
					}
					//add to the specified group
					addToGroup(groupIndex, name);
				}//for
			}//if
		}//if

		// Null when the name already exists; the existing item is left unchanged and its groups
		// are not updated.
		return item;
	}

	public static int parseStatus(String status) {
		int show = 0;
		// Unknown strings map to 0, the same as OFFLINE; AWAY and XA both map to 3. A null
		// argument throws.
		if (status.equals("OFFLINE")) {
			show = 0;
		}
		else if (status.equals("AVAILABLE")) {
			show = 1;
		}
		else if (status.equals("CHAT")) {
			show = 2;
		}
		else if (status.equals("AWAY") || status.equals("XA")) {
			show = 3;
		}
		else if (status.equals("DND")) {
			show = 4;
		}
		return show;
	}

	/**
	 * convenience method get RosterContact by name
	 * 
	 * @return null if no entry found
	 */
	public final RosterContact getItem(String name) {
		Object o = null;
		RosterContact item = null;
		
		o = items.get(name);
		if (o != null) {
			item = (RosterContact) o;
		}
		return item;
	}

	/**
	 * remove an item from store
	 */
	public final void removeItem(String name) {
		
		RosterContact item = getItem(name);
		purgeItem(item);
		
	}

	
	
	/**
	 * remove an item from store
	 */
	public final void purgeItem(RosterContact item) {
		// Called with null, as removeItem does for an unknown name, this throws on item.name.
		items.remove(item.name);

		//remove from all groups
		while (findGroupFrom(item.name, 0) != -1) {
			// The search restarts from group 0 each pass because removing a member can leave
			// earlier groups holding other copies.
			removeFromGroup(findGroupFrom(item.name, 0), item);
		}
		// Groups left empty by the removal are dropped, as updateGroups does.
		removeEmptyGroups();
	}

	/**
	 * completely clear out this display
	 */
	public final void removeAllItems() {
		// Removing entries while enumerating the Hashtable's keys; the enumeration is not
		// fail-fast, so the loop still ends.
		Enumeration e = items.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			purgeItem((RosterContact) items.get(key));
		}
	}

	/* GroupList Stuff */

	/**
	 * adds a new Group, returns the new or existing group
	 */
	public final MemberList addGroup(String newGroup) {
		MemberList groupList;
		//reuse an existing group of that name
		groupList = getGroup(indexOfGroup(newGroup));
		if (groupList == null) {
			groupList = new MemberList();
			groupList.title = newGroup;
			groups.addElement(groupList);
			groupsByName.put(newGroup, groupList);
		}
		return groupList;
	}

	/**
	 * Get the index from group mapped to
	 */
	public final int indexOfGroup(String groupTestName) {
		int groupCount = groups.size();
		int index = -1;
		// A null or empty name means defaultGroup; if that is also null, the equals test never
		// matches and -1 results.
		if ((groupTestName == null) || (groupTestName.equals(""))) {
			groupTestName = defaultGroup;
		}
		for (int i = 0; i < groupCount; i++) {
			if (((MemberList) groups.elementAt(i)).title.equals(groupTestName)) {
				index = i;
				break;
			}//if
		}//for
		return index;
	}

	/**
	 * get a group by index
	 */
	public final MemberList getGroup(int i) {
		MemberList groupList = null;
		// Index -1 and anything past the end give null instead of an exception.
		if ((i != -1) && (groups != null) && (i < groups.size())) {
			try {
				groupList = ((MemberList) groups.elementAt(i));
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return groupList;
	}

	/**
	 * get a group by name
	 */
	public final MemberList getGroupByName(String name) {
		MemberList groupList = null;
		groupList = (MemberList) groupsByName.get(name);
		return groupList;
	}

	/**
	 * delete a group by index
	 */
	private void removeGroup(int index) {
		String key = getGroup(index).title;
		groups.removeElementAt(index);
		groupsByName.remove(key);
	}

	/**
	 * returns a count of groups in this groupList
	 */
	public final int getGroupCount() {
		return groups.size();
	}

	/**
	 * indicates whether the item is in a group and its name contains "@" followed by the tag
	 */
	public final boolean hasGroupTag(String name, String tag) {

		int groupIndex = 0;
		do {
			groupIndex = findGroupFrom(name, groupIndex);
			if (groupIndex != -1) {
				// The tag test does not depend on which group matched, so the loop only adds a
				// requirement that the item belongs to some group.
				if (name.indexOf("@" + tag) != -1)
					return true;
				groupIndex++;
			}
		}
		while (groupIndex != -1);

		return false;
	}

	public final int findGroupFrom(String name, int startIndex) {
		int max = getGroupCount();
		int res = -1;
		for (int i = startIndex; i < max; i++) {
			if (indexOfItemInGroup(i, name) != -1) {
				res = i;
				break;
			}//if
		}//for
		return res;
	}

	/**
	 * adds an item to a group; index -1 means the last group
	 */
	public final void addToGroup(int groupIndex, String name) {
		if (groupIndex == -1) {
			// -1 means the last group; with no groups this yields -1 and getGroup returns null,
			// which then throws.
			groupIndex = groups.size() - 1;
		}
		// Membership is tested by RosterContact reference; a name not in items stores a null member.
		if (!getGroup(groupIndex).members.contains(getItem(name))) {
			getGroup(groupIndex).members.addElement(getItem(name));
		}
	}//addToGroup

	/**
	 * check if we have a user with this name in the group
	 * 
	 * @return the index of matching item, -1 if no such item
	 */
	private int indexOfItemInGroup(int groupIndex, String name) {
		MemberList ml = getGroup(groupIndex);
		// Throws when the index is out of range, since getGroup then returns null.
		int max = ml.members.size();
		int index = -1;
		for (int i = 0; i < max; i++) {
			RosterContact member = (RosterContact) ml.members.elementAt(i);
			if (member.name.equals(name)) {
				index = i;
				break;
			}//if
		}//for
		return index;
	}

	/**
	 * returns the names of all groups that contain this item
	 * 
	 * @return String[] of groups
	 */
	public final String[] getGroupNames(String name) {
		Vector results = new Vector();

		int count = getGroupCount();
		for (int i = 0; i < count; i++) {
			if (indexOfItemInGroup(i, name) != -1) {
				results.addElement(getGroup(i).title);
			}//if
		}//for

		count = results.size();
		String[] groups = new String[count];
		for (int i = 0; i < count; i++) {
			groups[i] = (String) results.elementAt(i);
		}
		return groups;
	}//getGroups

	/**
	 * removes an item from the group at the given index
	 */
	public final void removeFromGroup(int groupIndex, RosterContact bi) {
		MemberList ml = getGroup(groupIndex);
		ml.members.removeElement(bi);
	}

	/**
	 * delete a group by index
	 */
	public final void deleteGroup(int groupIndex) {

		MemberList mList = getGroup(groupIndex);
		if (mList != null) {
			int itemCount = mList.members.size();

			int i = 0;
			while (i < itemCount) {
				RosterContact bi = (RosterContact) mList.members.elementAt(i);

				// Items belonging only to this group are purged from the whole store; items also
				// in other groups stay in the store and are dropped from this group by the clear
				// below.
				int count = getGroupNames(bi.name).length;
				// items that are also in other groups are kept
				if (count != 1) {
					i++;
					continue;
				}

				purgeItem(getItem(bi.name));

				// The count is reread because purgeItem removes the member at i, shifting later
				// members down, so i stays the same.
				itemCount = mList.members.size();
				if (itemCount == 0) {
					break;
				}
			}

			mList.members.removeAllElements();
			// Only removed while the title still resolves to a group; the index is assumed not to
			// have shifted.
			if (indexOfGroup(mList.title) != -1)
				removeGroup(groupIndex);
		}
	}

	/**
	 * moves the item from its current groups to the given groups
	 */
	public final void updateGroups(RosterContact bi, String[] newGroups) {
		//get current groups this is on
		String[] currentGroups = getGroupNames(bi.name);
		//remove from all current groups
		for (int i = 0; i < currentGroups.length; i++) {
			removeFromGroup(indexOfGroup(currentGroups[i]), bi);
		}
		//add to newly selected groups
		for (int i = 0; i < newGroups.length; i++) {
			int index = indexOfGroup(newGroups[i]);
			if (index == -1) {
				addGroup(newGroups[i]);
				index = indexOfGroup(newGroups[i]);
			}
			addToGroup(index, bi.name);
			// Each target group is re-sorted after the insert so member order stays consistent.
			sortGroup(index);
		}

		// Groups left empty by the move are dropped.
		removeEmptyGroups();
	}//updateGroups

	public final void sortGroup(int groupNo) {
		try {
			if (getGroup(groupNo) != null)
				sortItems(getGroup(groupNo).members);
		}
		catch (Exception e) {
		}
	}

	/**
	 * Sort a Vector containing RosterContact objects using RosterContact.compareContacts
	 * 
	 * @param items
	 */
	static private void sortItems(Vector items) throws Exception {
		int start, last;

		last = items.size() - 1;
		start = 0;

		// Double-ended selection sort: each pass places the minimum at start and the maximum at
		// last, so the unsorted range shrinks by two.
		while (start < last) {
			int minIndex, maxIndex;

			minIndex = start;
			maxIndex = start;
			items.elementAt(minIndex);
			items.elementAt(maxIndex);

			/*
			 * note the indexes of both min and max so we don't have to repeat the
			 * work later on.
			 */

			for (int i = start + 1; i <= last; i++) {
				RosterContact c = (RosterContact) items.elementAt(minIndex);
				RosterContact d = (RosterContact) items.elementAt(maxIndex);
				RosterContact e = (RosterContact) items.elementAt(i);

				// Find the smallest element using the custom comparator
				int minResult = e.compareContacts(c);
				// Only exact -1 and 1 results are treated as less and greater; any other value
				// counts as equal.
				if (minResult == -1)
					minIndex = i;

				int maxResult = e.compareContacts(d);
				if (maxResult == 1)
					maxIndex = i;
			}

			/*
			 * Swap the lowest element with the first element of the unsorted
			 * segment of the list.
			 */
			RosterContact c = (RosterContact) items.elementAt(minIndex);
			items.setElementAt(items.elementAt(start), minIndex);
			items.setElementAt(c, start);

			/*
			 * Swap the highest element with the last element of the unsorted
			 * segment of the list.
			 */
			if (maxIndex == start) {
				// highest was at start and has been swapped to minIndex
				c = (RosterContact) items.elementAt(minIndex);
				items.setElementAt(items.elementAt(last), minIndex);
				items.setElementAt(c, last);
			}
			else {
				// highest is still at maxIndex
				c = (RosterContact) items.elementAt(maxIndex);
				items.setElementAt(items.elementAt(last), maxIndex);
				items.setElementAt(c, last);
			}

			// shrink the unsorted segment from both ends
			last--;
			start++;
		}
		return;
	}

	/**
	 * removes the named item from a group, dropping the group once it is empty
	 */
	public final void removeItemFromGroup(String groupName, String name) {
		MemberList ml = getGroupByName(groupName);
		if (ml == null) {
			return;
		}
		int max = ml.members.size();
		for (int i = 0; i < max; i++) {
			RosterContact bi = ((RosterContact) ml.members.elementAt(i));
			if (bi.name.equals(name)) {
				ml.members.removeElementAt(i);
				break;
			}
		}
		max = ml.members.size();
		if (max == 0) { //group has no items
			// Called after the name lookup succeeded, so the index is found unless defaultGroup
			// rules apply to an empty name.
			removeGroup(indexOfGroup(groupName));
		}
	}

}
