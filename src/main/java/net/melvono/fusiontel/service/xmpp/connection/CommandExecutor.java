package net.melvono.fusiontel.service.xmpp.connection;

import com.voipswitch.util.Logger;
import java.util.PriorityQueue;
import net.melvono.fusiontel.service.xmpp.command.XmppCommand;
import net.melvono.fusiontel.service.xmpp.core.DispatcherHolder;

/**
 * Queues commands by priority and hands them to a worker thread.
 */
public class CommandExecutor {

	private final CommandComparator commandComparator = new CommandComparator();

	// access in synchonized block
	final PriorityQueue queue = new PriorityQueue(30, commandComparator);
	
	// lock guarding the queue and the worker
    final Object monitor = new Object();	
	
    XmppConnection session;
    DispatcherHolder dispatcherHolder;
	
    private CommandWorker worker;
    
	public CommandExecutor(XmppConnection session, DispatcherHolder dispatcherHolder)
	{
		this.session = session;
		this.dispatcherHolder = dispatcherHolder;
	}
	
	/**
	 * The worker is started lazily on the first submit. notifyAll is needed because the worker
	 * re-checks the queue and the connection state only when monitor is notified.
	 */
	public void submit(XmppCommand command)
	{
		synchronized (monitor) {
			startWorker();
			queue.add(command);
	        monitor.notifyAll();
		}
	}

	private void startWorker() 
	{
		if (worker == null) {
			// There is one worker per executor. This field is never cleared, so no new thread is
			// started after shutdown.
			worker = new CommandWorker(this);
			worker.start();
		}
	}

	/**
	 * Close method for Interrupt and immediate shutdown.
	 */
	public void shutdown() {
		Logger.debug("XMPP command executor - closing");
		synchronized (monitor) {
			clearQueue();
			// stop running command
			if (worker != null) {
				worker.interrupt();
				// Wakes a waiting worker so it sees the interrupt. A command that is already
				// running is interrupted, not awaited.
				monitor.notifyAll();
			}
		}
	}
	
	public void clearQueue()
	{
		synchronized (monitor) {
			Logger.debug("XMPP command executor - removing all pending commands");
			queue.clear();
		}
	}	
	
}
