package net.melvono.fusiontel.service.xmpp.connection;

import com.voipswitch.util.Logger;
import net.melvono.fusiontel.service.xmpp.XmppException;
import net.melvono.fusiontel.service.xmpp.command.XmppCommand;

/**
 * <p>Thread that waits for queued commands and executes them while the session is connected.</p>
 */
class CommandWorker extends Thread {
	
	final CommandExecutor executor;
	
	CommandWorker(CommandExecutor executor)
	{
		this.executor = executor;
	}
	
    @Override
    public void run() {
        XmppCommand command;
        while (!isInterrupted()) {
			synchronized (executor.monitor) {
				// Leaves the loop only when a command is queued, the session is connected and the
				// thread is not interrupted. Otherwise commands stay queued.
				while (true) {
					int size = executor.queue.size();
					boolean connected = executor.session.isConnected();
					boolean interrupted = this.isInterrupted();
					if (size > 0 && connected && !interrupted) {
						command = (XmppCommand)executor.queue.poll();
						break;
					}
					try 
					{
						executor.monitor.wait();
					} 
					catch (InterruptedException iex) 
					{
						Logger.info("XMPP command loop thread interrupted");
						// Pending commands stay in the queue when the thread ends here.
						return; // this finishes the thread
					}
				}
			}
			// The command executes outside the lock, so submit and shutdown are not blocked by a
			// slow network call.
			if (!isInterrupted()) // if thread is not interrupted
			{
				try {
					command.execute(executor.session, executor.dispatcherHolder.getDispatcher());
				}
				catch(XmppException xx)
				{
					Logger.error(String.format("XMPP error while executing command: %s", command), xx);
					// don't break because 1st command error is no reason to cancel all other rest commands
				}				
				catch(Exception ex)
				{
					Logger.error(String.format("Error while executing command: %s", command), ex);

					//no break because 1st command error is no reason to cancel all other rest commands
				}
			}
			else
			{
				Logger.info("XMPP command loop thread interrupted");
				return;
			}
		}
        Logger.debug("XMPP command loop thread finished");
    }
}
