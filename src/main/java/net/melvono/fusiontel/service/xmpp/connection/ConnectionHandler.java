package net.melvono.fusiontel.service.xmpp.connection;

import com.voipswitch.util.Logger;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppError;

/**
 * <p>Maintains the connection: opens it in a separate thread, reconnects with backoff on 
 * recoverable errors and stops the reconnection thread when disconnection is executed.</p>
 */
public class ConnectionHandler implements ConnectionController {
	
	// actual connection used for reconnecting etc.
	XmppConnection session;	
	
	// current connection thread
	private Thread thread;

	private XmppAccount account;
	
	final ConnectionStateNotifier stateNotifier = new ConnectionStateNotifier(this);
	
	ConnectionStateCallback callback; // notification for higher-level process core
	
	Backoff backoff = new Backoff(this);
	
	private final ConnectionListener listener = new ManagerListener(this);

	/**
	 * Replaces the session and starts the connection thread immediately.
	 */
	@Override
	public void connect(XmppAccount account, XmppConnection session, ConnectionStateCallback callback)
	{
		// The old thread is interrupted first. Later events from the replaced session fail the
		// session comparison in ConnectionStateNotifier and are ignored.
		synchronized (this) {
			stopConnectionThread();
			this.account = account;
			this.callback = callback;
			replaceSession(session);
			// A delay of 0 connects at once. startConnectionThread disconnects the session before
			// the first attempt too.
			this.startConnectionThread(0);
		}
	}
	
	/**
	 * Stops the connection thread, closes the session and notifies the callback.
	 */
	@Override
	public void disconnect() 
	{
		XmppConnection session;
		ConnectionStateCallback callback;
		synchronized (this)
		{
			stopConnectionThread();
			// The session is closed and forgotten, so its late events fail the current-session
			// checks.
			session = detachSession();
			callback = this.callback;
		}
		notifyDisconnecting(session, callback); // after synch block
	}

	@Override
	public boolean isConnected() {
		synchronized (this) {
			return thread != null;
		}
	}
	
	private void notifyDisconnecting(XmppConnection session, ConnectionStateCallback callback) {
		if (session != null && callback != null) {
			try {
				callback.onDisconnecting(session);
			} catch (Exception ex) {
				Logger.warn(ex);
			}
		}
	}
	
	void notifySessionClosed(XmppConnection session)
	{
		ConnectionStateCallback callback = null;
		synchronized (this) {
			if (session == this.session) // if session not changed
			{
				callback = this.callback;
			}
		}
		// The callback runs outside the lock, so it may call back into this handler. Its
		// exceptions are only logged.
		if (session != null && callback != null) {
			try {
				callback.onSessionClosed(session);
			} catch (Exception ex) {
				Logger.warn(ex);
			}
		}
	}
	
	private void replaceSession(XmppConnection session)
	{
		if (this.session != null) {
			// The single ManagerListener moves to the new session, so only the current session
			// drives state changes.
			this.session.removeListener(listener);
		}
		// The session passed in must not be null.
		session.addListener(listener);
		this.session = session;
	}
	
	/**
	 * Starts reconnection after the backoff delay.
	 * 
	 * This method doesn't notify connection error; it throws when the error 
	 * is not recoverable.
	 */
	void handleError(XmppConnection connection, XmppError error) throws Exception
	{
		synchronized (this) {
			if (!isRecoverableError(error)) // fatal errur
			{
				// notifyError logs this message, cancels the connection and reports the error to
				// the callback.
				throw new Exception(String.format("Reconnection impossible for error: %s", error));
			}

			// The first retry waits 4000 ms. This starts nothing while a thread is still set, so
			// callers stop it first, as notifyError does.
			startConnectionThread(backoff.nextDelay());
		}
	}

	public static boolean isRecoverableError(XmppError error)
	{
		boolean recoverable = false;
		switch (error.getCode())
		{		
			// Only these codes reconnect. ConnectionOpenThread reports unexpected exceptions as
			// code 0, so those are retried.
			case 0: 
			case 2:
			case 3:
			case 9:
				recoverable = true;
				break;
		}
		return recoverable;
	}
	
    private void startConnectionThread(long delay)
    {
		synchronized (this) // prevent multiple calling (conneciton thread already started)
		{ 
			if (thread == null) {
				Logger.error(String.format("XMPP connection state handler - reconnection try number: %d", backoff.getAttempts()));
				// The session is disconnected before every attempt, including the first.
				closeSession();
	            // Each thread gets its own notifier rather than stateNotifier.
	            thread = new ConnectionOpenThread(delay, session, account, new ConnectionStateNotifier(this));
	            thread.start();
			}
			else
			{
				Logger.info("XMPP connection state handler - connection thread already started");
			}
		}
    }
    
    @Override
    public void keepAliveInBackground(){
    	// DisconnectTask only calls keepAlive on the session read here outside the lock. A null
    	// session is skipped there.
    	Thread thread = new Thread(new DisconnectTask(session));
    	thread.start();
    }

	/**
	 * Interrupts and forgets the current connection thread.
	 */
    final void stopConnectionThread()
    {
		synchronized (this) // allows to call this method arbitrarily
		{
            if (thread != null) {
                thread.interrupt();
                // Clearing the field lets a new thread start at once, even if the interrupted one
                // has not finished yet.
                thread = null;
            }
		}
    }
	
	/**
	 * This one is used when disconnection is requested: closes the session and forgets it.
	 */
	private XmppConnection detachSession()
	{
		// Returned even when null; disconnect then skips the notification.
		XmppConnection session = this.session; 
		if (this.session != null)
		{
			closeSession();
			this.session = null;
		}
		return session;
	}
	
    private void closeSession()
	{
		try 
		{
			// Failures, including a null session, are only logged at debug level.
			session.disconnect();
		} 
		catch(Exception ex)
		{
			Logger.debug(ex);
		}
	}

}
