package net.melvono.fusiontel.service.xmpp.connection.pep;

/**
 * Ties the avatar metadata and data listeners to their PEP nodes; outgoingSender receives whatever
 * they report.
 */
public class AvatarPep {
	
	private PepManager pepManager;
	private AvatarMetadataListener metadataListener;
	private AvatarDataListener dataListener;
	OutgoingSender outgoingSender;
	
	/**
	 * Unregisters both listeners. The node strings must match the ones used at registration, or
	 * the removal does nothing.
	 */
	public void detach() {
		pepManager.removeListener("urn:xmpp:avatar:metadata", metadataListener);
		pepManager.removeListener("urn:xmpp:avatar:data", dataListener);
	}
}
