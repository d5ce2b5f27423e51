package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Lazily created singleton that keeps chat threads and groups, each in a hashtable plus a Vector
 * for display order.
 */
public final class MessageManager {

    public static MessageManager instance;

    public Hashtable threads;
    public Hashtable groups;

    public Hashtable readStates;
    public Hashtable unreadCounts;
    
    public String selfId;

    public Vector threadOrder;
    
    public Vector groupOrder;
    public int unreadTotal = 0;
    
    public Vector pinnedGroups;

    public MessageManager() {
		threads = new Hashtable();
		groups = new Hashtable();
		readStates = new Hashtable();
		unreadCounts = new Hashtable(); // Includes message count
		threadOrder = new Vector();
		groupOrder = new Vector();
		pinnedGroups = new Vector();
    }
    

    public static MessageManager getInstance() {
		if (instance == null) {
		    instance = new MessageManager();
		}
		return instance;
    }

    //-- Menambahkan message pada sesi chat
	public final void addMessage (ChatMessage msg) {

		// The thread key is msg.senderName unless it equals selfId, in which case msg.peer is used.
		// Text after the first "/" becomes the name and is dropped from the key.
		String sender = msg.senderName;
		if (sender.equals(selfId)) {
	    	sender = msg.peer;
		}
		String name = "";
		int resource = sender.indexOf("/");
		if (resource != -1) {
	    	name = sender.substring(resource + 1);
	    	sender = sender.substring(0, resource);
		}

		ChatHistory thread = (ChatHistory) threads.get(sender);
		if (thread == null) { //-- thread belum ada, maka dibuat baru dan ditambah ke dalam hashtable
			thread = new ChatHistory(sender, name, true);
			threads.put(sender, thread);
			threadOrder.addElement(thread);
		} else {
			// A message to a new thread, or to an empty or hidden one, does not raise unreadCount.
			if (thread.visible && thread.getMessageCount() > 0) {
		    	thread.unreadCount++; 
			}
		}
		thread.addMessage(msg);
	}

    public final void markUnread(String id) {
		// Counts are stored as decimal strings; unreadTotal grows on every call, even for an id
		// that is already unread.
		readStates.put(id, "unread");
		incrementCount(id);
		unreadTotal++;
    }

    //-- Memastikan Id Users
    public final boolean isTracked(String id) {
		return readStates.containsKey(id);
    }

    //-- Menambahkan total jumlah angka unread message
    private void incrementCount(String id) {
		if (unreadCounts.containsKey(id)) {
		    int n = Integer.parseInt((String) unreadCounts.get(id));
		    n++;
		    unreadCounts.put(id, String.valueOf(n));
		} else {
		    unreadCounts.put(id, String.valueOf(1));
		}
    }
    
    public final boolean isRead(String id) {
    	boolean result = true;
    	if (readStates.containsKey(id)) {
    		result = !readStates.get(id).equals("unread");
    	}
    	return result;
    }
    
    public final int getUnreadCount() {
   
    	int unreadCount = 0;
    	Enumeration keys = unreadCounts.keys();
    	String key = null;
    	while (keys.hasMoreElements()) {
    		key = (String) keys.nextElement();
    		unreadCount += Integer.parseInt((String) unreadCounts.get(key));
    	}
    	return unreadCount;
        }
    
    public final String[] getUnreadKeys() {
		String[] unreadListKeys = new String[unreadCounts.size()];
		Enumeration keys = unreadCounts.keys();
		int i = 0;
		while (keys.hasMoreElements()) {
		    unreadListKeys[i] = (String) keys.nextElement();
		    i++;
		}
		return unreadListKeys;
	}

    public final boolean hasUnread() {
    	// contains() checks values, not keys: true if any id is marked unread.
    	return readStates.contains("unread");
    }

    public final void markRead(String id)
    {
		readStates.put(id, "read");
		unreadCounts.remove(id);
		// unreadTotal is decremented even if the id was never unread, so it can go negative.
		unreadTotal--;
    }

    private void clearState(String id) {
		readStates.remove(id);
		unreadCounts.remove(id);
    }
    
	//  Retorna el ChatHistory encontrado a partir del ID dato
    //-- jika history tidak ada maka thread baru di bikin
    public final ChatHistory getOrCreateThread(String id, String type) {
		ChatHistory thread = (ChatHistory) threads.get(id);
		if (thread == null) {
	    	thread = new ChatHistory(id, type, true);
	    	threads.put(id, thread);
	    	threadOrder.addElement(thread);
		}
		return thread;
    }
    
    
    public final int indexOfThread(ChatHistory thread) {
    	return threadOrder.indexOf(thread);
    }
    
    public final void removeThread(String id) {
    	ChatHistory thread = (ChatHistory) threads.remove(id);
		// removeElement on a null (unknown id) does nothing.
		threadOrder.removeElement(thread);
		if (thread != null) {
			thread.clearMessages();
		}
		if (isTracked(id)) {
			if (!isRead(id)) {
				unreadTotal--;
			}
	    	clearState(id);
		}
    }

    public final ChatHistory getThread(String id) {
		return (ChatHistory) threads.get(id);
    }

    public final ChatHistory getThreadAt(int i) {
		return (ChatHistory) threadOrder.elementAt(i);
    }

    public final int getThreadCount() {
        return threadOrder.size();
    }

    public final ContactGroup getOrCreateGroup(String name, int type, String key, boolean top) {
		ContactGroup group = (ContactGroup) groups.get(name);
		if (group == null) {
		    group = new ContactGroup(name, type, key);
		    // A non-empty key overwrites an existing group's key below, and so does an empty one.
		    if (!key.equals("")) {
		    	group.key = key;
		    }
		    groups.put(name, group);
		    if (top) {
		    	groupOrder.insertElementAt(group, 0);
		    } else {
		    	groupOrder.addElement(group);
		    }
		}
		
		if (!group.key.equals(key)) {
			group.key = key;
		}
		
		return group;
    }

    public final ContactGroup getGroup(String name) {
		ContactGroup g = (ContactGroup) groups.get(name);
		if (g == null) {
		    // Unknown names create a group of type 30 with key "public", placed at the front of
		    // the order.
		    g = getOrCreateGroup(name, 30, "public", true);
		}
		return g;
    }

    public final ContactGroup getGroupAt(int i) {
		return (ContactGroup) groupOrder.elementAt(i);
    }

    public final void addGroupMessage(String name, ChatMessage msg) {
		ContactGroup group = getGroup(name);
		if (group.visible && group.getMessageCount() > 0) {
		    group.unreadCount++;
		}
		group.addMessage(msg);
    }

    public final void addGroupItem(String name, RoomMember item) {
		ContactGroup group = getGroup(name);
	    group.mergeItem(item);
    }

    public final void pinGroup(ContactGroup group) {
		if (!pinnedGroups.contains(group)) {
		    pinnedGroups.addElement(group);
		}
    }

    public final void unpinGroup(ContactGroup group) {
		pinnedGroups.removeElement(group);
    }

    public final ContactGroup getPinnedGroup(int n) {
		return (ContactGroup) pinnedGroups.elementAt(n);
    }
}
