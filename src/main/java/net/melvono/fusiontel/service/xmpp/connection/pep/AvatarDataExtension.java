package net.melvono.fusiontel.service.xmpp.connection.pep;

public class AvatarDataExtension implements d.b.a.c.l {
    private String data;

    @Override
    public String a() {
        return "data";
    }

    @Override
    public String b() {
        return "urn:xmpp:avatar:data";
    }

    /**
     * With data null the element is empty: <data xmlns='urn:xmpp:avatar:data'></data>. Data is
     * appended exactly as stored.
     */
    @Override
    public String c() {
    	
        StringBuilder xml = new StringBuilder();
        xml.append("<data xmlns='urn:xmpp:avatar:data'>");
        if (data != null) {
        	xml.append(data);
        }
        xml.append("</data>");
        return xml.toString();
    }
    
    /**
     * Derives the bytes from the stored text on every call.
     */
    public byte[] getBytes() {
    	return d.b.a.g.i.g(data);
    }
}
