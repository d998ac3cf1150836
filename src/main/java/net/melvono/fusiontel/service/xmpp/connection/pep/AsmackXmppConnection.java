/*
 * Implements the app's XMPP connection on top of Smack. connect stores the settings, builds an
 * XMPPConnection, attaches the message, subscription and vCard-update listeners, then opens the
 * socket and logs in. A shared lock guards the connecting flag. The flag is set before login and
 * cleared on both success and failure. Because isConnected reports false while it is set, every
 * operation that calls checkConnected is refused during login. Failures reach callers as
 * XmppException carrying a numeric XmppError code. disconnect detaches the listeners, closes the
 * connection and drops it, so the next connect starts fresh.
 */
package net.melvono.fusiontel.service.xmpp.connection.pep;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import com.voipswitch.util.Logger;
import net.melvono.fusiontel.service.xmpp.RosterEntry;
import net.melvono.fusiontel.service.xmpp.VCard;
import net.melvono.fusiontel.service.xmpp.XmppContact;
import net.melvono.fusiontel.service.xmpp.XmppError;
import net.melvono.fusiontel.service.xmpp.XmppException;
import net.melvono.fusiontel.service.xmpp.XmppMessage;
import net.melvono.fusiontel.service.xmpp.XmppRoster;
import net.melvono.fusiontel.service.xmpp.connection.XmppConnection;
import net.melvono.fusiontel.util.StringUtil;

public class AsmackXmppConnection extends XmppConnection {
	
	/**
	 * The connecting flag is checked and changed under this lock, and each operation that uses the
	 * live connection runs inside it.
	 */
	final private Object lock = new Object();
	
	/**
	 * Null before the first connect and after disconnect; a new object is created on each connect.
	 */
	private XMPPConnection xmppConnection;
	/**
	 * True from the start of connect until login ends in onConnected or fail.
	 */
	private boolean connecting;
	
	private String host;
	private int port;
	private String serviceName;
	private String username;
	private String password;
	private String resource;
	private boolean secure;
	
	private PepManager pepManager;
	private AvatarPep avatarPep;
	
	private static PepEventProvider pepEventProvider = new PepEventProvider();
	
	private final ConnectionListener connectionListener = new ConnectionListener(this);
    private final MessageListener messageListener = new MessageListener(this);
    private final SubscriptionListener subscriptionListener = new SubscriptionListener(this);
    private PacketListener vCardUpdateListener = new VCardUpdateListener(this);
	
	@Override
	public void connect(String host, int port, String serviceName, String username, String password, String resource, boolean secure) throws XmppException {
		
		// The check and the flag set share one lock, so two concurrent connect calls cannot both
		// pass. The second gets error 1, and a call on a live connection gets error 6.
		synchronized(lock) {
			if (isConnecting()) {
        		throw new XmppException(new XmppError(1));
        	}
        	if (isConnected()) {
        		throw new XmppException(new XmppError(6));
        	}
        	setConnecting(true);
        }

		this.host = host;
		this.port = port;
		this.serviceName = serviceName;
		this.username = username;
		this.password = password;
		this.resource = resource;
		this.secure = secure;

        // createConnection reads the fields stored just above, so they must be assigned first.
        xmppConnection = createConnection();
        
		xmppConnection.addPacketListener(messageListener, messageListener.createFilter());
		xmppConnection.addPacketListener(subscriptionListener, subscriptionListener.createFilter());
        
		// Registers the vcard-temp:x:update parser with the global ProviderManager on each
		// connect. Packets carrying that element are then parsed into VCardUpdateExtension, which
		// the filter on the next line selects for vCardUpdateListener.
		ProviderManager.getInstance().addExtensionProvider("x", "vcard-temp:x:update", new VCardPhotoProvider());
		xmppConnection.addPacketListener(vCardUpdateListener, new PacketExtensionFilter("x", "vcard-temp:x:update"));
        
		// The listeners are attached before login, so they already receive packets that arrive as
		// soon as the stream is open.
		login();
	}
	
	@Override
	public void keepAlive() throws XmppException {
		// Acts only on a live connection: it closes it, then connects and logs in again on a new
		// one with the same settings and listeners.
		if (!isConnecting() && isConnected()) {
			disconnect();
			// disconnect has set xmppConnection to null, so connect's isConnected check passes and
			// a new connection is built.
			connect(host, port, serviceName, username, password, resource, secure);
		}
		
	}
	
	private void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

	private boolean isConnecting() {
		return connecting;
	}

	private XMPPConnection createConnection() {
		
		Logger.info(String.format("XMPP asmack - creating connection: %s:%s", host, port));

		ConnectionConfiguration connectionConfig;
        // When StringUtil.isEmpty reports the service name empty, the host-and-port form is used;
        // otherwise the service name is passed as well.
        if (StringUtil.isEmpty(serviceName)) {
        	connectionConfig = new ConnectionConfiguration(host, port);
        } else {
        	connectionConfig = new ConnectionConfiguration(host, port, serviceName);
        }
        connectionConfig.setSASLAuthenticationEnabled(true);
        // Reconnection is off and no presence is sent at login. A new connection comes only from
        // connect or keepAlive, and presence goes out only through sendPresence.
        connectionConfig.setReconnectionAllowed(false);
        connectionConfig.setSendPresence(false);
        return new XMPPConnection(connectionConfig);
	}
	
	/**
	 * The bare JID the server bound for this login.
	 */
	final String getJid() {
		return StringUtils.parseBareAddress(xmppConnection.getUser());
	}
	
	/**
	 * fail always throws, so a failure in either step ends the method before onConnected runs.
	 */
	private void login() throws XmppException {
		
		try {
        	Logger.info(String.format("XMPP asmack - connecting: %s@%s:%d service: %s", username, host, port, serviceName));
            xmppConnection.connect();
            // The connection listener is added only after the socket connect succeeds.
            xmppConnection.addConnectionListener(connectionListener);
        } catch (XMPPException e) {
        	Logger.debug(String.format("XMPP asmack - exception: %s", e));
            fail(getErrorCode(e), e);
        }
        
        try {
        	sendCredentials();
        } catch (XMPPException e) {
        	
        	// A login timeout is recognised by this message prefix and reported as error 2. Any
        	// other login XMPPException gives error 4, and an IllegalStateException gives error 6.
        	if (e.getMessage().startsWith("No response from the server")) {
        		fail(2, e);
        	} else {
        		Logger.debug(String.format("XMPP asmack - exception: %s", e));
                fail(4, e);
            }
        } catch (IllegalStateException e) {
        	Logger.debug(String.format("XMPP asmack - exception: %s", e));
            fail(6, e);
        }

        onConnected();
	}
	
	protected final XMPPConnection getConnection() {
		return xmppConnection;
	}

	protected void sendCredentials() throws XMPPException {

		Logger.info(String.format("XMPP asmack - sending credentials: %s@%s", username, host));
        // The resource sent is a random whole number from 0 to 999 as text: Math.random() of
        // 0.4567 gives "456". The stored resource field is not used here.
        xmppConnection.login(username, password, Integer.toString((int)(1000 * Math.random())));
	}
	
	/**
	 * Maps a connect failure to an error code. A cause that is an IOException gives 2. Otherwise
	 * an XMPPError with code 408 gives 2, and any other code, or no XMPPError at all, gives 3. For
	 * example, an error with code 401 yields 3.
	 */
	private int getErrorCode(XMPPException e) {
		
		int result = 2;
		
		Throwable cause = e.getCause();
		if ((cause == null || !(cause instanceof IOException))) {
            XMPPError streamError = e.getXMPPError();
            
            if (streamError != null) {
                switch (streamError.getCode()) {
				case 408:
					result = 2;
					break;
				default:
					result = 3;
					break;
				}
            } else {
            	result = 3;
            }
        }
		return result;
	}

	/**
	 * The flag is cleared under the lock before throwing, so a later connect is not refused with
	 * error 1.
	 */
	private void fail(int errorCode, Exception e) throws XmppException {
		
		Logger.error(e);
        
        synchronized (lock) {
        	setConnecting(false);
        }
        
        throw new XmppException(new XmppError(errorCode));
	}

	private void onConnected() {
		
		Logger.info(String.format("XMPP asmack - connected: %s@%s", username, host));
		
        synchronized(lock) {
        	setConnecting(false);
        }
        // Listeners run after the flag is cleared, so isConnected already returns true inside
        // their callbacks.
        listeners.onConnected(this);
	}

	@Override
	public void disconnect() {
		
		// A second disconnect finds xmppConnection null and only logs, so repeated calls are
		// harmless.
		synchronized(lock) {
            if (xmppConnection != null) {

            	Logger.info(String.format("XMPP asmack - connection closing: %s@%s connecting: %b", username, host, connecting));
            	
            	// The PEP helpers detach before the connection closes, so no further PEP events
            	// reach their listeners.
            	if (avatarPep != null) {
                	avatarPep.detach();
                }
            	
            	if (pepManager != null) {
            		pepManager.detach();
            	}

            	xmppConnection.removePacketListener(messageListener);
            	xmppConnection.removePacketListener(subscriptionListener);
            	xmppConnection.removePacketListener(vCardUpdateListener);
            	xmppConnection.removeConnectionListener(connectionListener);
            	
            	// closeConnection catches and logs any exception, so xmppConnection is still set
            	// to null below.
            	closeConnection();
            	xmppConnection = null;
            	
            } else {
            	Logger.info("XMPP asmack - connection close ignored - not connected");
            }
		}
	}

	private void closeConnection() {
		try {
			xmppConnection.disconnect();
			Logger.info(String.format("XMPP asmack - connection closed: %s@%s", username, host));
		} catch (Exception e) {
			Logger.error(e);
		}
	}
	
	/**
	 * True only when a connection object exists, no connect is in progress, and it is both connected and
	 * authenticated.
	 */
	@Override
	public boolean isConnected() {
		boolean result = false;
		synchronized (lock) {
			if (xmppConnection != null && 
				!isConnecting() && 
				xmppConnection.isConnected() && xmppConnection.isAuthenticated()) {
                result = true;
            }
		}
		return result;
	}
	
	@Override
	public void sendPresence(int presenceCode, String message) throws XmppException {
		
		// This type is provisional: applyPresence replaces both type and mode. Codes -1 and 7
		// produce an unavailable presence with no mode.
		Presence presence = new Presence(Presence.Type.available);
		PresenceMapper.applyPresence(presenceCode, presence);
		if (message != null) {
			presence.setStatus(message);
        }
		presence.setPriority(0);
		
		synchronized(lock) {
        	checkConnected();
        	
        	// The sender is read from the live connection, so it is set only after checkConnected
        	// inside the lock.
        	presence.setFrom(getConnection().getUser());
        	
        	Logger.info(String.format("XMPP asmack - sending presence: %s", presence));
        	getConnection().sendPacket(presence);
        }
	}
	
	@Override
	public void subscribe(String buddy) throws XmppException {
		
		// The buddy string is used as the To address unchanged; the packet is built outside the
		// lock and sent inside it.
		Presence request = new Presence(Presence.Type.subscribe);
		request.setTo(buddy);
		Logger.info(String.format("XMPP asmack - sending subscription request to: %s", buddy));
		
		synchronized(lock) {
			checkConnected();
			getConnection().sendPacket(request);
		}
	}
	
	@Override
	public XmppRoster getRoster() throws XmppException {
		
		// Builds a new AsmackRoster on each call, wrapping each Smack entry in RosterEntryAdapter.
		// An empty roster gives an AsmackRoster with no contacts.
		synchronized(lock) {
			checkConnected();
			AsmackRoster xmppRoster;
			Roster roster = getConnection().getRoster();
        	Collection result = roster.getEntries();
        	xmppRoster = new AsmackRoster(roster);
        	Iterator iter = result.iterator();
            while (iter.hasNext()) {
                RosterEntry rosterEntry = new RosterEntryAdapter((org.jivesoftware.smack.RosterEntry) iter.next());
                xmppRoster.addContact(rosterEntry);
            }
            return xmppRoster;
		}
	}
	
	@Override
	public VCard getVCard(String buddy) throws XmppException {
		
		synchronized(lock) {
			checkConnected();
            
        	// The lock is held for the whole load, so other operations on this connection wait
        	// until the server answers or the load fails. Any XMPPException is reported as error
        	// 0.
        	org.jivesoftware.smackx.packet.VCard vCard = new org.jivesoftware.smackx.packet.VCard();
        	try {
        		vCard.load(getConnection(), buddy);
        		return new VCardAdapter(vCard);
        	} catch (XMPPException e) {
        		Logger.error(e);
        	   	throw new XmppException(new XmppError(0));
        	}
        }
	}

	@Override
	public void sendMessage(XmppMessage xmppMessage) throws XmppException {
		
		synchronized(lock) {
			checkConnected();
			
			// The message is a chat message to the bare JID and carries only the body.
			Message message = new Message(xmppMessage.getBareJid(), Message.Type.chat);
	        message.setBody(xmppMessage.getBody());

			getConnection().sendPacket(message);
		}
	}
	
	/**
	 * During login the connecting flag is set, so this throws error 7 even though the socket is
	 * open. Callers hold the lock so the state cannot change before they send.
	 */
	private void checkConnected() throws XmppException {
	    if (!isConnected()) {
	        throw new XmppException(new XmppError(7));
	    }
	}
	
	@Override
	public void addContact(XmppContact xmppContact) throws XmppException {
		synchronized(lock) {
			checkConnected();
			
	    	try {
	    		// A null group array passes no groups for the new entry.
	    		String groupsName[] = null;
	    		Roster roster = getConnection().getRoster();
	    		roster.createEntry(xmppContact.getJid().getBareJid(), xmppContact.getName(), groupsName);
	    	} catch (XMPPException e) {
	    		Logger.warn(e);
	    		throw new XmppException(new XmppError(0));
	    	}
        }
	}
	
	@Override
	public void deleteContact(XmppContact xmppContact) throws XmppException {
		
		synchronized(lock) {
			checkConnected();
			
			try {
				Roster roster = getConnection().getRoster();
				org.jivesoftware.smack.RosterEntry rosterEntry = null;
				// Linear search for the bare JID, ignoring case as JIDs do. If nothing
				// matches, the method throws error 11.
				Iterator iter = roster.getEntries().iterator();
				while (iter.hasNext()) {
					org.jivesoftware.smack.RosterEntry entry = (org.jivesoftware.smack.RosterEntry) iter.next();
					String jid = entry.getUser();
					if (jid.equalsIgnoreCase(xmppContact.getJid().getBareJid())) {
						rosterEntry = entry;
						break;
					}
				}
	            if (rosterEntry != null) {
	            	roster.removeEntry(rosterEntry);
	            } else {
	            	// XmppException is the app's own class, not Smack's XMPPException, so error 11
	            	// passes through the catch below unchanged.
	            	throw new XmppException(new XmppError(11));
	            }
			} catch (XMPPException e) {
				Logger.warn(e);
	    		throw new XmppException(new XmppError(0));
			}
		}
	}
}
