/*
 * Converts between the app's integer presence codes and Smack Presence type and mode, in both
 * directions, and builds XmppPresence from an incoming Presence. Codes 2 to 6 map to the modes
 * available, away, chat, dnd and xa.
 */
package net.melvono.fusiontel.service.xmpp.connection.pep;

import org.jivesoftware.smack.packet.Presence;

import net.melvono.fusiontel.service.xmpp.XmppPresence;

public class PresenceMapper {

	static void applyPresence(int presenceCode, Presence packetPresence) {

		Presence.Type asmackType = Presence.Type.available;
		Presence.Mode asmackMode = Presence.Mode.available;
		
		// Any code not listed, such as 0, leaves the defaults: an available presence in available
		// mode.
		switch (presenceCode) {
		case 2:
            asmackMode = Presence.Mode.available;
            break;
		case 4:
            asmackMode = Presence.Mode.chat;
            break;
		case 3:
            asmackMode = Presence.Mode.away;
            break;
		case 5:
			asmackMode = Presence.Mode.dnd;
            break;
		case 6:
			asmackMode = Presence.Mode.xa;
            break;
		// -1 and 7 both give an unavailable presence with its mode cleared to null.
		case -1:
		case 7:
			asmackType = Presence.Type.unavailable;
            asmackMode = null;
            break;
		}
		packetPresence.setType(asmackType);
        packetPresence.setMode(asmackMode);
	}

	
	static int getPresenceCode(Presence presence) {
		int res = 2;
		Presence.Type type = presence.getType();
		Presence.Mode mode = presence.getMode();
		// Only available and subscribed count as online. Any other type, such as unavailable or
		// subscribe, gives 7.
		if (type == Presence.Type.available || type == Presence.Type.subscribed) {
			 if (mode != null) {
                 // Mode available has no case, so it keeps 2, as does a null mode. Round trip:
                 // code 4 is sent as chat and read back as 4.
                 switch (mode) {
                 case chat:
                     res = 4;
                     break;
                 case away:
                     res = 3;
                     break;
                 case xa:
                     res = 6;
                     break;
                 case dnd:
                     res = 5;
                     break;
                 }
             }
		} else {
			res = 7;
		}
		return res;
	}
	
	static XmppPresence toXmppPresence(Presence presence) {
		String from = presence.getFrom();
		int presenceCode = getPresenceCode(presence);
        return new XmppPresence(from, presenceCode, presence.getStatus());
	}
}
