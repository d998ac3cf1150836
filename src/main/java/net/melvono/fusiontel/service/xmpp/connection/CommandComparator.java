package net.melvono.fusiontel.service.xmpp.connection;

import java.util.Comparator;
import net.melvono.fusiontel.service.xmpp.command.XmppCommand;

/**
 * Comparator class used inside priority queue that contains XmppCommand elements.
 */
class CommandComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		return compareCommands((XmppCommand)o1, (XmppCommand)o2);
	}
	
	/**
	 * Compares by priority; lower value comes first.
	 * @param command1
	 * @param command2
	 * @return difference of the priorities
	 */
	public int compareCommands(XmppCommand command1, XmppCommand command2) {
		int p1 = command1.getPriority();
		int p2 = command2.getPriority();
		// A negative result puts command1 first; priorities 0 and 1 give -1. PriorityQueue gives
		// equal priorities no defined order.
		return p1 - p2;
	}
}
