/*
 * Keeps a dispatcher behind synchronized accessors; while none is set, or null was set,
 * getDispatcher returns one static dispatcher shared by all holders.
 */
package net.melvono.fusiontel.service.xmpp.core;

public class DispatcherHolder {

	private XmppEventDispatcher dispatcher;

	private static final XmppEventDispatcher defaultDispatcher = new XmppEventDispatcher();

	public synchronized void setDispatcher(XmppEventDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	public synchronized XmppEventDispatcher getDispatcher() {
		return dispatcher != null ? dispatcher : defaultDispatcher;
	}
}
