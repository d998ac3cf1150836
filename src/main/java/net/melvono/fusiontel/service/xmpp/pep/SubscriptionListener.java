package net.melvono.fusiontel.service.xmpp.pep;

import com.voipswitch.util.Logger;

import net.melvono.fusiontel.util.StringUtil;

class SubscriptionListener implements d.b.a.m {

	final AsmackConnection connection;

	SubscriptionListener(AsmackConnection connection) {
		this.connection = connection;
	}

	public d.b.a.b.d_2 createFilter() {
		// The filter matches d.b.a.c.m packets, which is the type a(...) casts to.
		return new d.b.a.b.f(d.b.a.c.m.class);
	}

	@Override
	public void a(d.b.a.c.k packet) {
		d.b.a.c.m presence = (d.b.a.c.m) packet;
		// Only subscribe-type presences are forwarded. Others are ignored, as are requests with a
		// blank sender.
		if (presence.b() == d.b.a.c.o.subscribe) {
			String sender = presence.j();
			if (!StringUtil.isBlank(sender)) {
				Logger.debug(String.format("XMPP asmack - subscription request arrived from: %s", new Object[]{sender}));
				connection.listener.onSubscriptionRequest(connection, sender);
			}
		}
	}
}
