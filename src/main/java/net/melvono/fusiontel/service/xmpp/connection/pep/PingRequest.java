/*
 * An IQ of type get whose only child is an empty urn:xmpp:ping element.
 */
package net.melvono.fusiontel.service.xmpp.connection.pep;

import org.jivesoftware.smack.packet.IQ;

public class PingRequest extends IQ {

	public PingRequest() {
    	setType(IQ.Type.GET);
    }
	
	@Override
	public String getChildElementXML() {
		return "<ping xmlns='urn:xmpp:ping'/>";
	}
}
