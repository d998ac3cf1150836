/*
 * Declares the status code, online flag and priority reported by an object that carries presence.
 */
package net.melvono.fusiontel.service.xmpp;

interface Presentable {
	public int getStatusCode();

	public boolean isOnline();

	public int getPriority();
}
