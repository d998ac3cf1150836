package net.melvono.fusiontel.service.xmpp.connection.pep;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses every ping element as a fresh PingRequest; it never reads the parser's content.
 */
public class PingProvider implements d.b.a.d.a_2 {
	@Override
	public d.b.a.c.d_2 a(XmlPullParser parser) {
		return new PingRequest();
	}
}
