/*
 * Stores named values in MIDP record stores as pairs of records. The first is a name record
 * holding 'D' followed by the name's bytes, and right after it comes a data record holding a
 * one-byte type followed by the value. Lookups list a store's name records, find the matching name
 * and take the next record ID as its data record, so every read, overwrite and delete depends on
 * the two records of a pair having consecutive IDs. Each operation opens the store by name and
 * closes it again, except readStringFrom when it is handed an open store. Most methods print
 * failures and report them as null, a default, false or -1 rather than throwing.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RmsStore {
	
	/**
	 * Shared instance, created on the first getInstance call. The class keeps no other state, so
	 * each method works only through the store named in its call.
	 */
	public static RmsStore instance;
	
	public static RmsStore getInstance() {
		if (instance == null) {
			instance = new RmsStore();
		}
		
		return instance;
	}
	
	//opens a record store with the given name, cut to 32 characters
	public static RecordStore openStore(String name) throws RecordStoreException {
		// Names longer than 32 characters are cut, so two names that share their first 32
		// characters open the same store. The call creates a missing store and opens it writable,
		// with access allowed from any suite.
		if (name.length() > 32)
			name = name.substring(0, 32);
		
		// Open up a record store
		return RecordStore.openRecordStore(name, true,
		        RecordStore.AUTHMODE_ANY, true);
	}
	
	/**
	 * Adds the name record first and the data record second, so the data record gets the next
	 * record ID, which findRecordId relies on. For example, name "bob" with type 'S' and data
	 * "xyz" gives the records 'D','b','o','b' and 'S','x','y','z'. Returns the name record's ID.
	 */
	private int addEntry(String storename, String recordname,
	        byte[] data, char recordType) throws RecordStoreNotOpenException,
	        RecordStoreFullException, RecordStoreException, IOException {
		int recordIndex = -1;
		RecordStore rs = RmsStore.openStore(storename);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.reset();
		
		baos.write('D');
		baos.write(recordname.getBytes());
		byte[] buf = baos.toByteArray();
		//add the record
		recordIndex = rs.addRecord(buf, 0, buf.length);
		
		//write the value
		baos.reset();
		baos.write((byte) recordType);
		baos.write(data);
		buf = baos.toByteArray();

		// If the data record cannot be added, the name record just written is removed and the
		// store closed before the exception goes to the caller.
		try {
			rs.addRecord(buf, 0, buf.length);
		} catch (RecordStoreException ex) {
			//no name record without its data record
			rs.deleteRecord(recordIndex);
			rs.closeRecordStore();
			throw ex;
		}

		rs.closeRecordStore();
		baos.reset();
		
		return recordIndex;
	}

	/**
	 * Returns a table from record ID (as Integer) to raw record bytes, holding the records that
	 * the filter built for recordtype accepts. A Hashtable keeps no order, so callers cannot rely
	 * on ID order.
	 */
	private Hashtable loadRecordsByType(String storename, char recordtype)
	        throws InvalidRecordIDException, RecordStoreNotOpenException,
	        RecordStoreException {
		RecordStore rs = RmsStore.openStore(storename);
		RecordEnumeration recordEnum = null;
		RecordTypeFilter rtf = new RecordTypeFilter(recordtype);
		try{
			recordEnum = rs.enumerateRecords(rtf, null, false);
		}catch(RecordStoreNotOpenException ex){
		}
		Hashtable records = new Hashtable();
		while (recordEnum.hasNextElement()) {
			int recordID = recordEnum.nextRecordId();
			byte[] b = rs.getRecord(recordID);
			records.put(new Integer(recordID), b);
		}
		recordEnum.destroy();
		rs.closeRecordStore();

		return records;
	}
	
	//method to get all the entries in the store, keyed by nickname
	public final Hashtable readEntries(String storename)
	        throws InvalidRecordIDException, RecordStoreNotOpenException,
	        RecordStoreException {
		
		// Maps each name, without its 'D' prefix, to its value bytes without the type byte. An
		// entry whose data record cannot be read is printed and left out of the result.
		Hashtable ht = new Hashtable();
		
		Hashtable nicknames = this.loadRecordsByType(storename, 'D');
		RecordStore rs = RmsStore.openStore(storename);
		
		byte[] b = null;
		String key = null;
		Integer k = null;
		ByteArrayOutputStream baos = null;
		Enumeration e = nicknames.keys();
		
		//read all the nicknames
		while (e.hasMoreElements()) {
			try {
				k = (Integer) e.nextElement();
				b = (byte[]) nicknames.get(k);
				key = new String(b);
				//remove the 'D' byte at the beginning
				key = key.substring(1);
				
				// The data record is taken to sit at the name record's ID plus one, which is the
				// order in which addEntry writes the pair.
				b = rs.getRecord(k.intValue() + 1);
				baos = new ByteArrayOutputStream();
				// Copies from index 1 onward to drop the type byte, so 'S','x','y','z' becomes
				// "xyz".
				baos.write(b, 1, b.length - 1);
				b = baos.toByteArray();
				baos.reset();
				ht.put(key, b);
			} catch (RecordStoreNotOpenException rse) {
				rse.printStackTrace();
			} catch (RecordStoreException rse) {
				rse.printStackTrace();
			}
		}
		
		try {
			rs.closeRecordStore();
		} catch (RecordStoreNotOpenException rse) {
			rse.printStackTrace();
		} catch (RecordStoreException rse) {
			rse.printStackTrace();
		}
		
		return ht;
	}

	//find recordID using nickname, and read data
	public final byte[] readRecord(String storename, String nickname,
	        boolean removeDataType) {
		// Returns null when the name is not found or reading fails. With removeDataType false, the
		// type byte stays as the first byte.
		byte[] b = null;
		try {
			RecordStore rs = null;
			int recordIndex = this.findRecordId(storename, nickname);
			
			if (recordIndex != -1) {
				rs = RmsStore.openStore(storename);
				b = rs.getRecord(recordIndex);

				if (removeDataType) {
					//strip the leading data type byte
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					baos.write(b, 1, b.length - 1);
					b = baos.toByteArray();
					baos.reset();
				}
				rs.closeRecordStore();
			}
		} catch (InvalidRecordIDException e) {
			e.printStackTrace();
		} catch (RecordStoreNotOpenException e1) {
			e1.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		
		return b;
	}
	
	//find recordID using nickname, and read data
	public final String readString(String storename, String nickname, String def) {
		return readStringFrom(storename, nickname, def, null);
	}
	
	//find recordID using nickname, and read data; uses the given store if it is not null
	public final String readStringFrom(String storename, String nickname, String def, RecordStore rs) {
		
		// An open store passed in by the caller is used and left open; otherwise the store is
		// opened and closed here. Either way, findRecordId opens the store by name itself.
		boolean storeObject = rs == null ? false : true; 

		String data = null;
		byte[] b = null;
		try {
			int recordIndex = this.findRecordId(storename, nickname);
			
			if (recordIndex != -1) {
				if(!storeObject)
					rs = RmsStore.openStore(storename);
				
				b = rs.getRecord(recordIndex);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				baos.write(b, 1, b.length - 1);
				b = baos.toByteArray();
				baos.reset();
				
				if(!storeObject)
					rs.closeRecordStore();
			}
		} catch (InvalidRecordIDException e) {
			e.printStackTrace();
		} catch (RecordStoreNotOpenException e1) {
			e1.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		
		// The default is returned both when the name is missing and when reading fails. The bytes
		// are decoded with the platform's default encoding.
		if (b != null)
			data = new String(b);
		else
			data = def;

		return data;
	}
	
	//find the recordID of the data record that belongs to a nickname
	private int findRecordId(String storename, String nickname) {
		
		int recordIndex = -1;
		try {
			// Each name record is compared whole against 'D' plus the nickname, so "bob" does not
			// match "bobby". The first match met while walking the table is used.
			Hashtable nicknames = this.loadRecordsByType(storename, 'D');
			Enumeration keys = nicknames.keys();
			String key = null;
			StringBuffer sb = new StringBuffer();
			sb.append('D');
			sb.append(nickname);
			
			while (keys.hasMoreElements()) {
				Integer k = (Integer) keys.nextElement();
				byte[] b = (byte[]) nicknames.get(k);
				key = new String(b);
				if (key.equals(sb.toString())) {
					//the data record follows the name record
					recordIndex = k.intValue() + 1;
					break;
				}
			}
			
			nicknames.clear();
		} catch (InvalidRecordIDException e) {
			e.printStackTrace();
		} catch (RecordStoreNotOpenException e1) {
			e1.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		
		return recordIndex;
	}
	
	//write value to store, overwriting an existing record
	public final boolean writeRecord(String storename, String nickname, byte[] data,
	        char recordType) {
		boolean written = false;
		int recordIndex = -1;
		
		//if record exists, find recordID and open it for writing
		recordIndex = this.findRecordId(storename, nickname);
		
		// An existing name is overwritten in place in its data record, which keeps both IDs of the
		// pair. A new name gets a fresh pair through addEntry.
		if (recordIndex != -1) {
			//if record exists, overwrite it
			try {
				RecordStore rs = RmsStore.openStore(storename);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				baos.reset();
				
				// The type byte is written again in front of the value, so an overwrite can also
				// change the stored type.
				baos.write((byte) recordType);
				baos.write(data);
				
				data = baos.toByteArray();
				//write data
				rs.setRecord(recordIndex, data, 0, data.length);
				rs.closeRecordStore();
				
				baos.reset();
				baos.close();
				
				written = true;
			} catch (RecordStoreNotOpenException e2) {
				e2.printStackTrace();
			} catch (InvalidRecordIDException e2) {
				e2.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			} catch(IOException ioex){
				ioex.printStackTrace();
			} catch(OutOfMemoryError oomex){
				oomex.printStackTrace();
			}			
		} else {
			//if record does not exist, then add new record
			try {
				recordIndex = addEntry(storename, nickname, data, recordType);
				if (recordIndex != -1) {
					written = true;
				} else {
					written = false;
				}
			} catch (RecordStoreNotOpenException e2) {
				e2.printStackTrace();
			} catch (RecordStoreFullException e3) {
				e3.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			} catch(IOException e){
				e.printStackTrace();
			}
		}

		// True only when the overwrite or the add went through; every caught failure leaves it
		// false.
		return written;
	}

	/**
	 * Deletes the name record (data ID minus one) and then the data record. If the first delete
	 * fails, the second is skipped and false is returned.
	 */
	public final boolean deleteRecord(String storename, String recName) {
		boolean deleted = false;
		int recordIndex = this.findRecordId(storename, recName);
		
		if (recordIndex != -1) {
			try {
				RecordStore rs = RmsStore.openStore(storename);
				
				//leading record
				rs.deleteRecord(recordIndex - 1);
				
				//data record
				rs.deleteRecord(recordIndex);
				
				rs.closeRecordStore();
				
				deleted = true;
			} catch (RecordStoreNotOpenException e2) {
				e2.printStackTrace();
			} catch (InvalidRecordIDException e2) {
				e2.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
		
		return deleted;
	}
	
	/**
	 * Opens the store once for the whole list, while findRecordId opens and closes it again for
	 * each name. Names that are not found are skipped. Returns true if at least one pair was
	 * deleted.
	 */
	public final boolean deleteRecords(String storename, String[] recNames) {
		boolean deleted = false;
		int recordIndex = -1;
		
		try {
			RecordStore rs = RmsStore.openStore(storename);
			
			for (int i = 0; i < recNames.length; i++) {
				recordIndex = this.findRecordId(storename, recNames[i]);

				if (recordIndex != -1) {
					try {
						//leading record
						rs.deleteRecord(recordIndex - 1);
						
						//data record
						rs.deleteRecord(recordIndex);
						
						deleted = true;
					} catch (RecordStoreNotOpenException e2) {
						e2.printStackTrace();
					} catch (InvalidRecordIDException e2) {
						e2.printStackTrace();
					}
				}
			}
			
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		
		return deleted;
	}
	
	/**
	 * Removes the whole store; a missing store or any other failure is only printed. Unlike
	 * openStore, the name is not cut to 32 characters here.
	 */
	public static void deleteStore(String storename) {
		try {
			RecordStore.deleteRecordStore(storename);
		} catch (RecordStoreNotFoundException rse) {
			rse.printStackTrace();
		} catch (RecordStoreException rse) {
			rse.printStackTrace();
		}
	}
}
