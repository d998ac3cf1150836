/*
 * Presents several per-type Vectors as one flat list. totalSize sums the group sizes, and get
 * walks the groups in ascending key order, since SparseArray keeps its keys sorted, subtracting
 * each group's size until the position falls inside one. setGroup replaces a group, turning null
 * into the shared empty Vector; clear empties every group but keeps its key.
 */
package net.melvono.fusiontel.messages;

import android.util.SparseArray;

import java.util.Vector;

public class MessageGroups {
	
	private final Vector EMPTY = new Vector(0);
	private final SparseArray groups = new SparseArray(20);
	
	public MessageGroups() {
	}
	
	public void setGroup(int type, Vector values) {
		if (values == null) {
			values = EMPTY;
		}
		groups.put(type, values);
	}
	
	public int totalSize() {
		int size = 0;
		for (int i = 0; i < groups.size(); i++) {
	         int key = groups.keyAt(i);
	         Vector v = (Vector) groups.get(key);
	         size+=v.size();
	    }
		return size;
	}
	
	public Object get(int position) {
		int index=0;
		for (int i = 0; i < groups.size(); i++) {
	         int key = groups.keyAt(i);
	         Vector v = (Vector) groups.get(key);
	         int size = v.size();
	         // With groups of sizes 2 and 3, position 3 passes the first group (index becomes 2)
	         // and returns element 1 of the second.
	         if (position<index+size) {
	        	 return v.get(position-index);
	         }
	         else {
	        	 index+=size;
	         }
	    }
		// Reached when the position is at or past totalSize().
		throw new ArrayIndexOutOfBoundsException();
	}
	
	public void clear() {
		for (int i = 0; i < groups.size(); i++) {
	         int key = groups.keyAt(i);
	         groups.put(key, EMPTY);
	    }
	}
}
