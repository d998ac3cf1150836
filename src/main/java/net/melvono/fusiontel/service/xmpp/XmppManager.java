/*
 * Contract for the XMPP service layer: lifecycle hooks that take an Android Context and a SQLite
 * database, account management, contact and presence changes, message sending, connection-state
 * queries and listener registration. Accounts are addressed both by XmppAccount object and by
 * numeric id, and the two forms appear side by side.
 */
package net.melvono.fusiontel.service.xmpp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import net.melvono.fusiontel.service.chat.ContactEventListener;
import net.melvono.fusiontel.service.chat.HubContact;
import net.melvono.fusiontel.service.xmpp.core.ConnectionState;

public interface XmppManager {

	public void setDatabase(SQLiteDatabase database);

	public void initialize(Context context);

	public void start();

	public void stop();

	public void release(Context context);

	public void deleteContact(HubContact contact);

	public void addContactEventListener(ContactEventListener listener);

	public void removeContactEventListener(ContactEventListener listener);

	public void addConnectionListener(XmppConnectionListener listener);

	/**
	 * Declares XmppException, which carries an XmppError code, for failure; removeContact declares
	 * no exception.
	 */
	public void addContact(XmppAccount account, XmppContact contact) throws XmppException;

	public void removeContact(XmppAccount account, XmppContact contact);

	public void updatePresence(XmppAccount account, XmppPresence presence);

	/**
	 * Takes the account by id rather than by object, unlike the contact and presence methods.
	 */
	public void sendMessage(XmppMessage message, long accountId) throws XmppException;

	public boolean addAccount(XmppAccount account);

	public boolean removeAccount(XmppAccount account);

	public boolean updateAccount(XmppAccount account);

	/**
	 * Returns a raw List, so the signature does not fix the element type.
	 */
	public List getAccounts();

	public ConnectionState getConnectionState(XmppAccount account);

	/**
	 * Looks up by account id, in contrast to getConnectionState, which takes the account object.
	 */
	public ConnectionState getConnectionStateById(long id);

	public String getAccountName(long accId);

	public boolean hasAccount(long accId);

	public void reconnectAll();

	public XmppError getLastError(XmppAccount account);
}
