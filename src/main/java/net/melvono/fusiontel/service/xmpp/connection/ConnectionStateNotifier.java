package net.melvono.fusiontel.service.xmpp.connection;

import com.voipswitch.util.Logger;
import net.melvono.fusiontel.service.xmpp.XmppError;

/**
 * <p>Connection state notifications reinvoked onto the connection manager in synchronized block 
 * (session is compared before any connection state change is done there, to be sure that the 
 * event is fired from the current session).</p>
 * 
 * @see ManagerListener
 */
class ConnectionStateNotifier {

	final ConnectionHandler manager;

	ConnectionStateNotifier(ConnectionHandler manager)
	{
		this.manager = manager;
	}
	
	/**
	 * Connection is initialised. If the session is still current, backoff is reset 
	 * and the callback is notified.
	 */
	public void notifyConnected(XmppConnection session)
	{
		ConnectionStateCallback callback = null;
		synchronized (manager) {
			// Only the current session resets backoff, so an event from a replaced session leaves
			// the delay unchanged.
			if (session == manager.session)
			{
				callback = manager.callback;
				manager.backoff.reset();
			}
		}
		if (callback != null) {
			try {
				callback.onConnected(session);
			} catch (Exception ex) {
				Logger.warn(ex);
			}
		}
	}

	public void notifyError(XmppConnection session, XmppError error)
	{
		ConnectionStateCallback callback = null;
		synchronized (manager) {
			if (session == manager.session) // if session not changed 
			{
				// Must come before handleError, because startConnectionThread starts nothing while
				// a thread is still set.
				manager.stopConnectionThread();
				try
				{
					manager.handleError(session, error); // reconnection is started
				} 
				catch(Exception ex) 
				{
					Logger.info(ex.getMessage());
					cancelConnection(session);
					// Only non-recoverable errors reach the callback. Recoverable ones reconnect
					// without notifying it.
					callback = manager.callback;
				}
			}
		}
		if (callback != null)
		{			
			// Runs outside the lock. Unlike the other callbacks here, its exceptions are not
			// caught.
			callback.onConnectionError(session, error); // notifies the error
		}
	}

    /**
	 * Stops the connection thread if the session is still current.
	 */
	public void cancelConnection(XmppConnection session)
    {
        synchronized (manager) {
            if (session == manager.session)
            {
                manager.stopConnectionThread();
            }
        }
    }
	
	/**
	 * Notify about connection reset before a connection attempt.
	 */
	public void notifyReconnecting()
	{
		ConnectionStateCallback callback = null;
		synchronized (manager)
		{ 
			// Unlike the other methods here, there is no session check, so every attempt fires
			// onReset.
			callback = manager.callback;
		}
		if (callback != null)
		{
			callback.onReset();
		}		
	}
	
}
