/*
 * Runs one connection attempt on its own thread. It may first sleep for the backoff delay, then
 * signals a reset, logs in with settings built from the account, waits two seconds and reports
 * success through the notifier. Any failure is passed to the notifier as an error, and the handler
 * then either schedules another attempt with a longer delay or reports a final error. Interrupting
 * the thread during the delay ends it without connecting or notifying.
 */
package net.melvono.fusiontel.service.xmpp.connection;

import com.voipswitch.util.Logger;
import net.melvono.fusiontel.service.xmpp.XmppAccount;
import net.melvono.fusiontel.service.xmpp.XmppError;
import net.melvono.fusiontel.service.xmpp.XmppException;
import net.melvono.fusiontel.service.xmpp.core.XmppConfigRegistry;
import net.melvono.fusiontel.service.xmpp.core.XmppSettings;

/**
 * <p>Thread that opens the connection, optionally after sleeping for the reconnection delay.</p> 
 */
class ConnectionOpenThread extends Thread {
	
	private ConnectionStateNotifier notifier;
	
	private long delayMs;
	private XmppConnection session;
	private XmppAccount account;

	public ConnectionOpenThread(long delayMs, XmppConnection session, XmppAccount account, ConnectionStateNotifier notifier) 
	{
		this.delayMs = delayMs;
		this.session = session;
		this.account = account;
		this.notifier = notifier;
	}
	
	/**
	 * Overridden so that it logs whenever it reports true; run checks it before starting.
	 */
	@Override
	public boolean isInterrupted() 
	{
		boolean interrupted = super.isInterrupted();
		if (interrupted) 
		{
			Logger.info("XMPP connection state handler - connection open thread intrerrupted");
		}
		return interrupted;
	}

	@Override
	public void run()
	{
		// A thread that is interrupted before it runs skips the attempt entirely and only logs
		// that it finished.
		if (!isInterrupted())
		{
			attempt:
			try
			{
				// The delay is 0 for the first connect from ConnectionHandler.connect; retries use
				// backoff.nextDelay(), so the first retry waits 4000 ms and the next 8000 ms.
				if (delayMs > 0) {
					Logger.debug(String.format("XMPP connection state handler - connecting in %d ms: %s:%d", delayMs, account.getHost(), account.getPort()));
					try
					{
						Thread.sleep(delayMs);
					} catch(InterruptedException ex) {
						// Breaking out of the labelled block skips login and all notifications, so
						// an interrupted reconnection wait ends silently.
						break attempt;
					}
				}
				else
				{
					Logger.debug(String.format("XMPP connection state handler - connecting: %s:%d", account.getHost(), account.getPort()));						
				}
				// onReset reaches the callback before every login, including retries.
				notifier.notifyReconnecting(); // each connection attempt requires state reset
				login();
				// The pause sits between login and notifyConnected. An interrupt during it is
				// swallowed, so success is still reported.
				pause();
				notifier.notifyConnected(session);
			}
			catch(XmppException xx) 
			{
				Logger.info(String.format("XMPP connection state handler - connection error: %s", xx));
				// notifyError acts only if this session is still the handler's current one. For a
				// recoverable code it starts a new thread with the next backoff delay; otherwise
				// the callback gets onConnectionError.
				notifier.notifyError(session, xx.getError());
				if(isInterrupted()) { };
			}
			catch(Exception ex)
			{
				Logger.debug(String.format("XMPP connection state handler - general connection error: %s", ex), ex);
				// Failures other than XmppException are reported as error code 0, which
				// isRecoverableError treats as recoverable, so they lead to a retry.
				notifier.notifyError(session, new XmppError(0));
			}
		}
		Logger.debug("XMPP connection state handler - connection open thread finished");
	}
	
	private void login() throws XmppException
	{
		XmppAccount account = this.account;
		Logger.debug(String.format("XMPP connection state handler - connecting to account: %s", account));
		XmppConfigRegistry registry = new XmppConfigRegistry();
		XmppSettings settings = registry.createConfig(account.getLogin(), account.getHost(), account.getPort(), account.getServiceName());
		// Host, port, service name and login come from the registry's settings, but the password
		// and the SSL flag come straight from the account.
		session.connect(settings.getHost(), settings.getPort(), settings.getServiceName(), settings.getLogin(), account.getPassword(), "vippie", account.isSslEnabled());
	}
	
	/**
	 * Waits 2 seconds after login before reporting the connection. 
	 */
	private void pause() 
	{
		try 
		{
			Thread.sleep(2000);
		}
		catch(InterruptedException ex) {}
	}
	
}
