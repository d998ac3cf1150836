/*
 * Binds DbMessageRepository to the "xmpp_messages" table as repository type 1, with addresses
 * prefixed "xmpp:".
 */
package net.melvono.fusiontel.messages;

public class XmppMessageRepository extends DbMessageRepository {

	@Override
	protected String getTableName() {
		return "xmpp_messages";
	}
	
	@Override
	protected int getRepoType() {
		return 1;
	}
	
	@Override
	protected String getPrefix() {
		return "xmpp";
	}
}
