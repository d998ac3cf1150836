/*
 * Parses any incoming urn:xmpp:ping IQ into a new PingRequest without reading from the parser;
 * only the ping element's presence matters.
 */
package net.melvono.fusiontel.service.xmpp.connection.pep;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;

import org.xmlpull.v1.XmlPullParser;

public class PingProvider implements IQProvider {
	@Override
	public IQ parseIQ(XmlPullParser parser) {
		return new PingRequest();
	}
}
