package net.melvono.fusiontel.service.xmpp.connection.pep;

public class VCardUpdateExtension implements d.b.a.c.l {

	private String photo;
	
	public VCardUpdateExtension(String photo) {
        this.photo = photo;
    }
	
	@Override
	public String a() {
        return "x";
    }

    @Override
    public String b() {
        return "vcard-temp:x:update";
    }

    /**
     * A photo of "ab12" yields <x xmlns="vcard-temp:x:update"><photo>ab12</photo></x>; a null
     * photo yields the empty x element.
     */
    @Override
    public String c() {

        String xml = "<x xmlns=\"vcard-temp:x:update\">";
        if (photo != null) {
        	xml += "<photo>" + photo + "</photo>";
        }
        xml += "</x>";
        return xml;
    }

    public String getPhoto() {
        return photo;
    }
}
