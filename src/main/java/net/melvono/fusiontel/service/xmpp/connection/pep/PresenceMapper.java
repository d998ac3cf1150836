package net.melvono.fusiontel.service.xmpp.connection.pep;

import net.melvono.fusiontel.service.xmpp.XmppPresence;

public class PresenceMapper {

	/**
	 * Codes: 2 available, 4 chat, 3 away, 5 dnd, 6 xa. Both -1 and 7 mean unavailable with no
	 * mode. Any other code leaves the type and mode available.
	 */
	static void applyPresence(int presenceCode, d.b.a.c.m packetPresence) {

		d.b.a.c.o asmackType = d.b.a.c.o.available;
		d.b.a.c.n asmackMode = d.b.a.c.n.available;
		
		switch (presenceCode) {
		case 2:
            asmackMode = d.b.a.c.n.available;
            break;
		case 4:
            asmackMode = d.b.a.c.n.chat;
            break;
		case 3:
            asmackMode = d.b.a.c.n.away;
            break;
		case 5:
			asmackMode = d.b.a.c.n.dnd;
            break;
		case 6:
			asmackMode = d.b.a.c.n.xa;
            break;
		case -1:
		case 7:
			asmackType = d.b.a.c.o.unavailable;
            asmackMode = null;
            break;
		}
		packetPresence.a(asmackType);
        packetPresence.a(asmackMode);
	}

	
	/**
	 * The inverse of applyPresence. Available or subscribed types give 2 unless the mode is chat,
	 * away, xa or dnd; any other type gives 7.
	 */
	static int getPresenceCode(d.b.a.c.m presence) {
		int res = 2;
		d.b.a.c.o type = presence.b();
		d.b.a.c.n mode = presence.e();
		if (type == d.b.a.c.o.available || type == d.b.a.c.o.subscribed) {
			 if (mode != null) {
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
	
	static XmppPresence toXmppPresence(d.b.a.c.m presence) {
		String from = presence.j();
		int presenceCode = getPresenceCode(presence);
        return new XmppPresence(from, presenceCode, presence.c());
	}
}
