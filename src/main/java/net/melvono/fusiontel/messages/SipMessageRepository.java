/*
 * Binds DbMessageRepository to the "messages" table as repository type 0, with addresses prefixed
 * "sip:".
 */
package net.melvono.fusiontel.messages;

public class SipMessageRepository extends DbMessageRepository {

	@Override
	protected String getTableName() {
		return "messages";
	}
	
	@Override
	protected int getRepoType() {
		return 0;
	}
	
	@Override
	protected String getPrefix() {
		return "sip";
	}
}
