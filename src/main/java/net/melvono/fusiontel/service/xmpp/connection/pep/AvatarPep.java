package net.melvono.fusiontel.service.xmpp.connection.pep;

/**
 * Ties the avatar metadata and data listeners to their PEP nodes; notifier receives whatever
 * they report.
 */
public class AvatarPep {
	
	private PepManager pepManager;
	private AvatarMetadataListener metadataListener;
	private AvatarDataListener dataListener;
	OutgoingSender notifier;
	
	/**
	 * Registers both listeners with the manager under their nodes.
	 */
	public AvatarPep(PepManager pepManager, OutgoingSender notifier) {
		this.pepManager = pepManager;
		this.notifier = notifier;
		metadataListener = new AvatarMetadataListener();
		metadataListener.avatarPep = this;
		dataListener = new AvatarDataListener();
		dataListener.avatarPep = this;
		pepManager.listenersFor("urn:xmpp:avatar:metadata").add(metadataListener);
		pepManager.listenersFor("urn:xmpp:avatar:data").add(dataListener);
	}
	
	/**
	 * Unregisters both listeners. The node strings must match the ones used at registration, or
	 * the removal does nothing.
	 */
	public void detach() {
		pepManager.removeListener("urn:xmpp:avatar:metadata", metadataListener);
		pepManager.removeListener("urn:xmpp:avatar:data", dataListener);
	}
}
