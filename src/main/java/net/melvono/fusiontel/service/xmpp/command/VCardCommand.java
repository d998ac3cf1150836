/*
 * Fetches the vCard for one JID and passes it, together with that JID, to the dispatcher. Its
 * priority of 2 is the largest value used by these commands, so the comparator places it after
 * priority 0 and 1 commands.
 */
package net.melvono.fusiontel.service.xmpp.command;

import com.voipswitch.util.Logger;
import net.melvono.fusiontel.service.xmpp.VCard;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppException;
import net.melvono.fusiontel.service.xmpp.connection.XmppConnection;
import net.melvono.fusiontel.service.xmpp.core.XmppEventDispatcher;

public class VCardCommand extends XmppCommand {

	private String jid;
	
	public VCardCommand(XmppAccount account, String jid) {
		super(account, 2);
		this.jid = jid;
	}

	@Override
	public void execute(XmppConnection connection, XmppEventDispatcher dispatcher) throws XmppException {
		Logger.debug(String.format("XMPP connection - vcard retrieve: %s", jid));
		VCard vCard = connection.getVCard(jid);
		dispatcher.onVCardReceived(getAccount(), jid, vCard);
	}
}
