package net.melvono.fusiontel.service.xmpp.connection.pep;

public class PingRequest extends d.b.a.c.d_2 {

	public PingRequest() {
    	a(d.b.a.c.e.a);
    }
	
	/**
	 * Child XML of the request, which is always the empty urn:xmpp:ping element.
	 */
	@Override
	public String a() {
		return "<ping xmlns='urn:xmpp:ping'/>";
	}
}
